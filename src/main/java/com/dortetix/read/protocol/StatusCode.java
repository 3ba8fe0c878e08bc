/*
 * Collects the constants used to read server replies. Integer result codes describe request
 * outcomes, strings of the form "SN" plus three digits are the codes behind reply prompts, and a
 * separate small integer set describes the result of a bookshelf sync. Nothing is computed here;
 * callers compare fields from the server against these values.
 */
package com.dortetix.read.protocol;

/**
 * 该类用于集中客户端与服务器交互的所有返回码
 */
public class StatusCode {
	/**
	 * The integer result codes are grouped by hundreds: 100 is success, the 200s are rejected or
	 * failed requests, and the 300s report conditions such as no data, no updates, already signed
	 * in or insufficient balance.
	 */
	public static final int OK							=100;	//返回成功
	public static final int AUTH_FAILURE                 =200;  //验证失败
	public static final int PARM_ERROR                   =201;  //参数错误
	public static final int FAILURE 					 =202;	//返回操作失败
	public static final int NO_DATA                      =300;  //返回没有数据
	public static final int NO_UPDATES                   =301;  //返回没有更新
	public static final int SIGNED                       =302;  //已经签到
	public static final int INSU_FUNDS                   =303;  //余额不足
	
	//=================返回码提示
	public static final String ServerNoOK                       ="SN000";
	/**
	 * The numbered string codes skip values; for example, SN002, SN007 and SN008 have no constant
	 * here.
	 */
	public static final String ServerNo001                      ="SN001";
	public static final String ServerNo003                      ="SN003";
	public static final String ServerNo004                      ="SN004";
	public static final String ServerNo005                      ="SN005";
	public static final String ServerNo006                      ="SN006";
	public static final String ServerNo009                      ="SN009";
	public static final String ServerNo011                      ="SN011";
	public static final String ServerNo012                      ="SN012";
	public static final String ServerNo014                      ="SN014";
	public static final String ServerNo015                      ="SN015";
	public static final String ServerNoData                     ="SN016";  //当前没有数据
	public static final String ServerNo017                      ="SN017";
	public static final String ServerNo018                      ="SN018";
	public static final String ServerNo019                      ="SN019";
	public static final String ServerNo020                      ="SN020";
	public static final String ServerNo025                      ="SN025";
	public static final String ServerNo026                      ="SN026";
	public static final String ServerNo027                      ="SN027";
	public static final String ServerNo030                      ="SN030";

	/**
	 * These two codes sit outside numeric order: SN028 and SN013 are declared after SN030.
	 */
	public static final String UserNameIsRegeded                ="SN028";  //用户名被注册
	public static final String ServerUserIsold                  ="SN013";
	
	//服务器书架同步更新时返回值
	public static final int ServerShelfNoData                   =-1;  //没有数据
	/**
	 * The shelf sync values use -1 for no data and 1 to 3 for the comparison result, a range that
	 * does not overlap the 100 to 303 result codes.
	 */
	public static final int ServerShelfNew                      =1;
	public static final int ServerShelfOLD                      =2;
	public static final int ServerShelfEQUAL                    =3;  //一样
}
