package com.garbenor.map;

/**
 * 坐标转换接口
 *
 */
public interface XLatLngConvertor {

	/**
	 * 坐标系中真实的经纬度转换为地图SDK中对应的经纬度
	 * 
	 * @param lat
	 *            坐标系中真实的纬度
	 * @param lng
	 *            坐标系中真实的经度
	 */
	public XLatLng latLng2Map(double lat, double lng);

	/**
	 * 地图SDK中对应的经纬度转换为坐标系中真实的经纬度
	 * 
	 * @param lat
	 *            地图SDK中对应的纬度
	 * @param lng
	 *            地图SDK中对应的经度
	 */
	public XLatLng map2Latlng(double lat, double lng);
}
