/*
 * Numbers image pixel layouts 0 to 9: gray, packed BGR and RGB with or without alpha, four planar
 * or semi-planar YUV layouts, and a binary type that marks gradient input.
 */
package cn.lansatec.sdk.Interface;

/**
 * Fields declared in an interface are implicitly public, static and final, so implementers can use
 * these names without qualifying them.
 */
public interface IColorType {
	/**
	 * 图像色彩类型
	 *
	 */
	//灰度图
	public static final int CW_IMG_GRAY8  = 0;
	//彩色图(BGR)
	public static final int CW_IMG_BGR888  = 1;
	//转彩色图(BGRA)
	public static final int CW_IMG_BGRA8888 = 2;
	//彩色图(RGB)
	public static final int CW_IMG_RGB888 = 3;
	//转彩色图(RGBA)
	public static final int CW_IMG_RGBA8888 = 4;
	//yuv420p色彩空间
	public static final int CW_IMG_YUV420P = 5;
	//yv12色彩空间
	public static final int CW_IMG_YV12 = 6;
	//nv12色彩空间
	public static final int CW_IMG_NV12 = 7;
	//nv21色彩空间
	public static final int CW_IMG_NV21 = 8;
	//计算梯度时需要 输入图像将直接标记为BINARY类型
	public static final int CW_IMG_BINARY = 9;
}
