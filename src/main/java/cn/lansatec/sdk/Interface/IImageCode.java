/*
 * Holds two separate code sets, each running 0 to 3: rotation in 90-degree steps, where 1 turns
 * right and 3 turns left, and mirroring, where 3 flips both axes.
 */
package cn.lansatec.sdk.Interface;

/**
 * These values match the rotate and mirror codes documented on CwNisLive's frame methods.
 */
public interface IImageCode {
	/****************************图旋转类型
	 *
	 */
	//图像保持不变
	public static final int CW_IMG_ANGLE_0 = 0;
	//图像向右旋转90度
	public static final int CW_IMG_ANGLE_90 = 1;
	//图像旋转180度
	public static final int CW_IMG_ANGLE_180 = 2;
	//图像向左旋转90度
	public static final int CW_IMG_ANGLE_270 = 3;

	/************************** 图像镜像类型
	 *
	 */
	//无镜像
	public static final int CW_IMG_MIRROR_NONE = 0;
	//水平翻转
	public static final int CW_IMG_MIRROR_HOR = 1;
	//垂直翻转
	public static final int CW_IMG_MIRROR_VER = 2;
	//水平和垂直翻转
	public static final int CW_IMG_MIRROR_HV = 3;
}
