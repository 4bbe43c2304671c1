/*
 * Converts loosely typed values to numbers and formats numbers for display. The parse helpers call
 * toString and parse the result, swallowing any exception, so null or unparsable input yields 0 or
 * the given default. The rounding helpers go through BigDecimal with HALF_UP. aroundDistance uses
 * getHalfInt(double) to print kilometre distances.
 */
package com.daldalia.klinsurance.tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Random;

/**
 * 数字类的常用的工具方法抽取
 */
public class HaiTaoCommNumTools {
	/**
	 * 字符串"true"（忽略大小写）返回1，否则返回0
	*/
	public static int getFormatIntByBool(String bool){
		int res=0;
		try {
			// A null argument throws here and is caught, so null gives 0 like any other string
			// that is not "true".
			if(bool.equalsIgnoreCase("true")){
				res=1;
			}
		} catch (Exception e) {}
		return res;
	}
	/**
	 * 随机取个数
	 * @param max
	 * @return
	 */
	public static int getRandomInt(int max){
		Random rand = new Random();
		// The result lies in [0, max). Random.nextInt throws IllegalArgumentException when max is
		// not positive, and nothing here catches it.
		return rand.nextInt(max);
	}
	/**
	 * 获取数字
	 * @param obj
	 * @return
	 */
	public static int getFormatInt(Object obj) {
		int res = 0;
		try {
			if (obj != null) {
				res = Integer.parseInt(obj.toString());
			}
		} catch (Exception e) {
		}
		return res;
	}
   public static int getHalfInt(double obj) {
		// 将数据四舍五入
		BigDecimal bd = new BigDecimal(obj);
		// HALF_UP rounds away from zero, so 2.5 gives 3 and -2.5 gives -3.
		return bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}
   
   public static int getHalfInt(float obj) {
		// 将数据四舍五入
		BigDecimal bd = new BigDecimal(obj);
		int tmp = bd.setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
		// Results are clamped to at least 10, so 3.4f returns 10 while 12.5f returns 13.
		if (tmp <= 10)
			tmp = 10;// 最小为10
		return tmp;
	}

	public static int getFormatInt(Object obj, int defobj) {
		int res = defobj;
		try {
			if (obj != null) {
				res = Integer.parseInt(obj.toString());
			}
		} catch (Exception e) {
		}
		return res;
	}

	public static double getFormatDouble(Object obj) {
		double res = 0;
		try {
			if (obj != null) {
				res = Double.parseDouble(obj.toString());
			}
		} catch (Exception e) {
		}
		return res;
	}
	
	public static int getFormatDoubleIntValye(Object obj){
		int res = 0;
		try {
			double td = 0.0d;
			if (obj != null) 
				td = Double.parseDouble(obj.toString());
			// The cast truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
			res = (int) td;
		} catch (Exception e) {
		}
		return res;
	}

	public static double getFormatDouble(Object obj, double defdouble) {
		double res = defdouble;
		try {
			if (obj != null) {
				res = Double.parseDouble(obj.toString());
			}
		} catch (Exception e) {
		}
		return res;
	}

	public static float getFormatFloat(Object obj) {
		float  f =0.0f;
		try {
			if (obj != null) {
				f = Float.parseFloat(obj.toString());
			}
		} catch (Exception e) {
		}
		return f;
	}
	
	public static int getFormatFloatIntValue(Object obj){
		int res = 0;
		try {
			float tf = 0.0f;
			if (obj != null) 
				tf = Float.parseFloat(obj.toString());
			res = (int) tf;
		} catch (Exception e) {
		}
		return res;
	}

	public static float getFormatFloat(Object obj, float f) {
		float  df =f;
		try {
			if (obj != null) {
				df = Float.parseFloat(obj.toString());
			}
		} catch (Exception e) {
		}
		return df;
	}

	public static long getFormatLong(Object obj) {
		long res = 0;
		try {
			if (obj != null) {
				res = Long.parseLong(obj.toString());
			}
		} catch (Exception e) {
		}
		return res;
	}
	/**
	 * 判断number是否在 maxNub和minNub 之间
	 * @param number
	 * @param maxNub
	 * @param minNub
	 * @return
	 */
	public static boolean numBetween(float number,float maxNub,float minNub){
		// Both bounds are inclusive, and the argument order is number, max, min, so numBetween(5,
		// 10, 1) is true.
		return number>=minNub&&number<=maxNub;
	}
   /**
    * 
    * 通过绝对值比较出来的结果 true number1比number2大，反之  false
    * @param number1
    * @param number2
    * @return
    */
   public static boolean comNumericalSize(float number1 ,float number2){
	   //强制转换成绝对值
	   float number_t1=Math.abs(number1);
	   float number_t2=Math.abs(number2);
	   // Signs are ignored, so comNumericalSize(-5, 3) is true. Equal magnitudes give false.
	   return number_t1>number_t2;
   }
	public static long getFormatLong(Object obj, long fl) {
		long res = fl;
		try {
			if (obj != null) {
				res = Long.parseLong(obj.toString());
			}
		} catch (Exception e) {
		}
		return res;
	}
 	/*****
	 * 得到两位小数
	 * 
	 * @param bd
	 * @return
	 */
	public static double getBigDecimal(double bd) {
		double res = 0;
		try {
			// Rounding works on the exact binary value of bd, so 1.005, which is stored slightly
			// below that, becomes 1.0.
			res = new BigDecimal(bd).setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
		} catch (Exception e) {
		}
		return res;
	}
	/**
	 * 
	 * 得到百分比大小，其中只支持2位小数，共计四位
	 * @param f1 小数、
	 * @param base 以此基数为基础
	 * @return
	 */
	public static double getPercentage(double f1,double base){
		double result=0.0d;
		
		// A zero base returns 0.0 instead of dividing. The ratio is rounded to four places before
		// scaling, so f1=1 and base=3 give 0.3333 and then about 33.33.
		if(base!=0){
			BigDecimal f2=new BigDecimal(f1/base).setScale(4, BigDecimal.ROUND_HALF_UP);
			result=f2.doubleValue()*100;
		}
		return result;
	}
	/***
	 * 四舍五入保留2位小数 传入double 返回double
	 * @param f
	 * @param fomart 未使用
	 * @return
	 */
	public static double getPercentage(double f,String fomart) {
		// fomart is not read. The result is f rounded HALF_UP to two places.
		BigDecimal f1 = new BigDecimal(f).setScale(2,BigDecimal.ROUND_HALF_UP);
		return f1.doubleValue();
	}
	/***
	 * 四舍五入保留2位小数后按指定格式转换 传入double 返回string 
	 * @param f
	 * @param fomart
	 * @return
	 */
	public static String getPercentageStr(double f,String fomart) {
		//格式话转数据
		DecimalFormat df = new DecimalFormat(fomart);
		// The value is rounded to two places before formatting, so a pattern with more decimals
		// only pads zeros: 1.2345 with "0.000" gives "1.230".
		BigDecimal f1 = new BigDecimal(f).setScale(2,BigDecimal.ROUND_HALF_UP);
		return df.format(f1.doubleValue());
	}

	public static String getPercentageStr(double f) {
		//格式话转数据
		DecimalFormat df = new DecimalFormat("0.00");
		BigDecimal f1 = new BigDecimal(f).setScale(2,BigDecimal.ROUND_HALF_UP);
		return df.format(f1.doubleValue());
	}
	/**
	 * 处理离我的距离是  以公里显示 或者是以米显示
	 * @param obj 以公里为单位
	 * @return
	 */
	public static String aroundDistance(double obj)
	{
		String distance="";
    	// The input is in kilometres and s is in metres. Each band's upper bound is inclusive, so
    	// 0.05 km reads "50米以内". Negative input falls into the first band.
    	double s= obj*1000;//转成米
		if(s<=10)
		{
			distance="10米以内";
		}else if(s>10&&s<=50)
		{
			distance="50米以内";
		}else if(s>50&&s<=100)
		{
			distance="100米以内";
		}else if(s>100&&s<=200)
		{
			distance="200米以内";
		}else if(s>200&&s<=300)
		{
			distance="300米以内";
		}else if(s>300&&s<=500)
		{
			distance="500米以内";
		}else if(s>500&&s<=1000)
		{
			distance="1000米以内";
		}else if(s>1000)
		{
			// Beyond 1000 m the distance shows as whole kilometres rounded HALF_UP: 1.5 km gives
			// "2公里" and 1.2 km gives "1公里".
			double d=s/1000;
			distance=String.valueOf(getHalfInt(d))+"公里";
		}
		return distance;
	}
}
