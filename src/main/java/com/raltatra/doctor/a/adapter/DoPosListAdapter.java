/*
 * Feeds a ListView with the records in the model's qdoposList. Each row shows the bank name, the
 * account's last four digits, the amount, the date and a colored state label. While isEnd is
 * false, one extra footer row is appended, and each time that footer is drawn the adapter calls
 * the listener with 1010 and 2.
 */
package com.raltatra.doctor.a.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltatra.doctor.ConfigUtils;
import com.raltatra.doctor.R;
import com.raltatra.doctor.a.model.DoPosListModel;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

/**
 * 名称：DoPosListAdapter 
 * 描述：记录列表数据适配器类 
 */
public class DoPosListAdapter extends BaseAdapter{
	private DoPosListModel mModel;
	private Context context ;
	private AdapterReturnListener adapterReturnListener;
	private ViewHolder viewHolder = null;
	/**
	 * Public so the owner can mark the list complete; while it is false, getCount reports one row
	 * beyond the data.
	 */
	public  boolean  isEnd=true;

	private  class ViewHolder
	  {
	    public TextView bankname;
	    public TextView banknumber;
	    public TextView monety;
	    public TextView  datetime;
	    public TextView state;
	  }

	public DoPosListAdapter(Context context, DoPosListModel model,AdapterReturnListener adapterReturnListener) {
		super();
		this.context = context;
		this.mModel = model;
		this.adapterReturnListener = adapterReturnListener;
	}

	@Override
	public int getCount() {
		// For example, 5 records with isEnd false give 6 rows, and position 5 becomes the footer.
		int size=mModel.qdoposList.size();
		if(!isEnd){
			size+=1;
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return mModel.qdoposList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// Positions past the data are the footer row; its tag is cleared so the recycling check
		// below never treats it as a record row.
		if(position>=mModel.qdoposList.size()){
			convertView = LayoutInflater.from (context).inflate (R.layout.activity_listview_wait,null);
			convertView.setTag(null);
			convertView.setEnabled(false);
			adapterReturnListener.execute(1010, 2);
		}else{
			// Only views carrying a ViewHolder tag are reused; footer views and brand-new rows are
			// inflated afresh.
			if (convertView == null || convertView.getTag() == null){
				convertView = LayoutInflater.from (context).inflate (R.layout.doposrecord_adapter,null);			
				viewHolder = new ViewHolder();
				viewHolder.bankname = (TextView)convertView.findViewById(R.id.incometype_View);
				viewHolder.banknumber = (TextView)convertView.findViewById(R.id.bank_endcode);
				viewHolder.monety = (TextView)convertView.findViewById(R.id.lmoneyview);
				viewHolder.datetime = (TextView)convertView.findViewById(R.id.date_timeview);
				viewHolder.state = (TextView)convertView.findViewById(R.id.stateView);	
				convertView.setTag(viewHolder);
		    }else{
		    	viewHolder = (ViewHolder)convertView.getTag();
		    }
			
			viewHolder.bankname.setText(mModel.qdoposList.get(position).getBankName());
			// Shows the last four characters of the account, so "6222001234" becomes "尾号:1234"; an
			// account shorter than four characters makes substring throw.
			viewHolder.banknumber.setText("尾号:"+mModel.qdoposList.get(position).getBankAccount().substring(mModel.qdoposList.get(position).getBankAccount().length()-4, mModel.qdoposList.get(position).getBankAccount().length()));
			viewHolder.monety.setText(mModel.qdoposList.get(position).getMoney());
			viewHolder.datetime.setText(ConfigUtils.getDateFromtimeNodayTime(mModel.qdoposList.get(position).getCreateDate()));
			// Only states 0 and 2 change the background, to the default and the red color
			// respectively.
			if(mModel.qdoposList.get(position).getState()==0 ){
				viewHolder.state.setBackgroundColor(context.getResources().getColor(R.color.fbutton_default_color));
			}
			if(mModel.qdoposList.get(position).getState()==2 ){
				viewHolder.state.setBackgroundColor(context.getResources().getColor(R.color.fbutton_color_red));
			}
			
			// The label text comes from ConfigUtils.getDoPosState for the same state value that
			// picked the color.
			viewHolder.state.setText(ConfigUtils.getDoPosState(mModel.qdoposList.get(position).getState()));
		}
		return convertView;
	}


	
}
