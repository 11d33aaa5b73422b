// The places the Baidu search stand-ins answer from, in place of Baidu's map data.
package stub.baidu;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Arrays;
import java.util.List;

public class Places {
	public static final List<PoiInfo> LIST = Arrays.asList(
			place("海南省人民医院", "海口市秀英区秀华路19号", "海口市", 20.0245, 110.2880),
			place("海南医学院第一附属医院", "海口市龙华区龙华路31号", "海口市", 20.0380, 110.3330),
			place("海口市人民医院", "海口市美兰区人民大道43号", "海口市", 20.0600, 110.3300),
			place("海南医学院", "海口市龙华区学院路3号", "海口市", 20.0040, 110.3260),
			place("海口骑楼老街", "海口市龙华区中山路", "海口市", 20.0470, 110.3490),
			place("海口美兰国际机场", "海口市美兰区美兰机场路", "海口市", 19.9430, 110.4590),
			place("海南省第三人民医院", "三亚市吉阳区解放路1154号", "三亚市", 18.2530, 109.5090),
			place("解放军总医院海南医院", "三亚市海棠区海棠北路", "三亚市", 18.3580, 109.7400),
			place("大东海", "三亚市吉阳区榆亚路", "三亚市", 18.2230, 109.5230),
			place("三亚凤凰国际机场", "三亚市天涯区凤凰路", "三亚市", 18.3030, 109.4120),
			place("天涯海角游览区", "三亚市天涯区天涯海角", "三亚市", 18.2950, 109.3540));

	private static PoiInfo place(String name, String address, String city, double latitude, double longitude) {
		PoiInfo poi = new PoiInfo();
		poi.name = name;
		poi.address = address;
		poi.city = city;
		poi.location = new LatLng(latitude, longitude);
		return poi;
	}

	/** Distance in degrees of latitude, good enough to sort by. */
	public static double distance(LatLng a, LatLng b) {
		double dLongitude = (a.longitude - b.longitude) * Math.cos(Math.toRadians(a.latitude));
		return Math.hypot(a.latitude - b.latitude, dLongitude);
	}
}
