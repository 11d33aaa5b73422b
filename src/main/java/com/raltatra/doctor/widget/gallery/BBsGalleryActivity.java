/*
 * Opens a paging gallery over, at most, the first three photo paths of a DeptReplyDetail passed in
 * the "imageurls" extra, starting at the page given by the "index" extra. The adapter's
 * page-change callback keeps currentIndex and the counter text in step. The download icon reads
 * currentIndex to pick the URL for SaveImageTask, which decodes off the UI thread and saves back
 * on it.
 */
package com.raltatra.doctor.widget.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.a.BaseActivity;
import com.raltatra.doctor.bbs.bean.DeptReplyDetail;
import com.raltatra.doctor.util.FileUtil;
import com.raltatra.doctor.util.ImageUtils;
import com.raltatra.doctor.util.SDCardTool;
import com.raltatra.doctor.widget.ToastDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class BBsGalleryActivity extends BaseActivity implements View.OnClickListener {
    private GalleryViewPager mViewPager;
    private ImageView close_gallery_img, download_img;
    private TextView show_img_text;
    private int currentIndex = 0;
    private int total = 0;
    private DeptReplyDetail deptReplyDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apk_gallery_imageview);
        setupView();
        deptReplyDetail = (DeptReplyDetail) getIntent().getExtras().getSerializable("imageurls");
        List<String> items = new ArrayList<>();
        // Caps the list at three entries: five photos give items 0 to 2, and two photos give items
        // 0 and 1.
        for (int i = 0; i < (deptReplyDetail.imgList.size() > 3 ? 3 : deptReplyDetail.imgList.size()); i++) {
            items.add(deptReplyDetail.imgList.get(i).getPhotoPath());
        }
        // Defaults to the first page when the extra is absent.
        currentIndex = getIntent().getIntExtra("index", 0);
        total = items.size();
        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                currentIndex = currentPosition;
                // Shows a one-based counter, so position 1 of 3 items reads "2/3".
                show_img_text.setText((currentIndex + 1) + "/" + total);
            }
        });
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        // With at most three items, a limit of three keeps every page's view alive while paging.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentIndex);

    }

    private void setupView() {
        close_gallery_img = (ImageView) findViewById(R.id.close_gallery_img);
        close_gallery_img.setOnClickListener(this);
        download_img = (ImageView) findViewById(R.id.download_img);
        download_img.setOnClickListener(this);
        show_img_text = (TextView) findViewById(R.id.show_img_text);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.close_gallery_img:
                finish();
                break;
            case R.id.download_img:
                // Indexes imgList directly, which matches the pager because items holds imgList's
                // first entries in the same order.
                new SaveImageTask().execute(deptReplyDetail.imgList.get(currentIndex).getPhotoPath());
                break;
            default:
                break;
        }
    }

    /**
     * Downloads and decodes a bitmap on a background thread, then saves it on the UI thread. Any
     * exception during the download yields null, which turns into a toast instead of a save.
     */
    public class SaveImageTask extends AsyncTask<String, Integer, Bitmap> {
        private String url = "";

        @Override
        protected Bitmap doInBackground(String... urls) {
            url = urls[0];
            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                int totalLen = conn.getContentLength();
                // Wraps the stream with an 8192-byte buffer size and the reported content length,
                // which is -1 when the server sends none.
                InputStreamWrapper bis = new InputStreamWrapper(is, 8192, totalLen);
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                ToastDialog.showToast(context, "图片下载失败");
            } else {
                try {
                    // When external storage is not writable, the bitmap is dropped with no toast.
                    if (SDCardTool.canWriteDataToSDcard()) {
                        File direct = new File(FileUtil.IMAGE_DL);
                        ImageUtils.saveImageToSD(context, direct, result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
