/*
 * Stateless static helpers used across the game for string splitting, random numbers, play-time
 * arithmetic, Chinese-text formatting of numbers and durations, float display and canvas drawing.
 * Each method stands alone, except that changeNumericToString builds on getSplit and
 * calculateGameTime builds on getCurrentTime.
 */
package net.calvirix.game;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class Utils {

	public static void main(String[] args) {
	}
	
	/*
	 * 将字符串切割成单个字符，返回数组
	 */
	public static String[] getSplit(String str,String split){
		// Trimming first means surrounding whitespace yields no elements, and an empty or blank
		// string gives an empty array.
		str = str.trim();
		int len = str.length();
		String[] aa = new String[len];
		for(int i=0; i<len; i++){
			aa[i] = str.substring(i, i+1);
		}
		return aa;
	}
	
	/**
	 * 将字符串切割成单个字符，返回int数组
	 * @param str
	 * @param split
	 * @return
	 */
	public static int[] getSplitToInt(String str,String split){
		str = str.trim();
		int len = str.length();
		int[] aa = new int[len];
		for(int i=0; i<len; i++){
			// Every character must be a decimal digit or Integer.valueOf throws
			// NumberFormatException; for example " 305 " gives {3,0,5}.
			aa[i] = Integer.valueOf(str.substring(i, i+1));
		}
		return aa;
	}

	/**
	 * 随机数
	 * @param s
	 *            ：起始数
	 * @param e
	 *            ：范围大小
	 * @return int ：随机生成一个从s到s+e-1范围内的随机数值，如果输入值有错误返回e的值
	 */
	public static int getRandomNumber(int s, int e) {
		int i;
		try {
			Random t = new Random();
			// nextInt(e) yields 0 to e-1, so s=5, e=3 gives 5, 6 or 7; an e of zero or less makes
			// nextInt throw, and the catch returns e itself.
			i = s + t.nextInt(e);
		} catch (Exception ee) {
			i = e;

		}
		return i;
	}
	
	/**
	 * 计算游戏时间
	 * @param endTime 与当前时间比较的时间
	 * @param oldTime 用来记录游戏页面已经存在多长时间（从一开始到暂停）
	 * @return
	 */
	public static String calculateGameTime(String endTime,String oldTime){
		long lt = 0;
		SimpleDateFormat sf = new SimpleDateFormat(CalviRixConfig.DATE_FORMAT);
		
		try {
			// The current time is formatted and reparsed with the same pattern, so both dates
			// share that pattern's precision before they are subtracted.
			Date current = sf.parse(getCurrentTime(CalviRixConfig.DATE_FORMAT));
			Date date2 = sf.parse(endTime);
			// Takes the absolute difference, so an endTime in the future counts the same as one in
			// the past.
			if (current.getTime() - date2.getTime() > 0){
				lt = current.getTime() - date2.getTime();
			} else {
				lt = date2.getTime() - current.getTime();
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// lt/1000 is long division, so fractions of a second are dropped before ceil runs: 90500
		// ms gives 90.
		int thistimelag = (int)Math.ceil(lt/1000);
		Log.i("tag","current time= "+thistimelag);
		// oldTime must be an integer string, or NumberFormatException is thrown uncaught; with 90
		// seconds elapsed and oldTime "30" the method returns "120".
		int oldtimelag = Integer.valueOf(oldTime);
		Log.i("tag","old time= "+oldtimelag);
		int totalTimelag = thistimelag+oldtimelag;
		Log.i("tag","total time= "+totalTimelag);
		return String.valueOf(totalTimelag);
	}
	
	/*
	 * 获取当前的时间
	 */
	public static String getCurrentTime(String format){
		DateFormat df = new SimpleDateFormat(format);
		return  df.format(new Date());
	}

	/*
	 * 获取的float高精确到0.00
	 */
	public static float getFloatFormat(float f) {
		// Locale.US forces a '.' separator so Float.valueOf can parse the text; DecimalFormat
		// rounds half-even by default, so 3.14159 becomes "3.14" and then 3.14f.
		DecimalFormat df5 = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
		return Float.valueOf(df5.format(f));
	}




	/**
	 * 将阿拉伯数字转化为汉字String
	 *
	 * @param str
	 * @return
	 */
	public static String changeNumericToString(String str){
		String a[] = {"0","1","2","3","4","5","6","7","8","9"};
		String b[] = {"","一","二","三","四","五","六","七","八","九"};
		String returnValue = "";
		// The first character is a prefix and is skipped. A "V" prefix returns the rest unchanged.
		// In three-character input the middle digit is the tens, and 0 becomes empty: "Q12" gives
		// "十二、", "Q22" gives "二十二、", "Q10" gives "十、". Input of one character or less gives
		// just "、".
		String[] arr = Utils.getSplit(str,"");

		int len = arr.length;
		if(arr.length>1){
			if(arr[0].equals("V")){
				returnValue = str.substring(1, len);
			}else{
				for(int i=1;i<len;i++){
					String v = "";
					for(int j=0;j<10;j++){
						if(len==3&&i==1){
							// A "0" tens digit also maps to an empty entry in b, so "Q02" gives
							// "十二、" just like "Q12"; a non-digit here makes Integer.valueOf throw.
							v = (arr[i].equals("1") ? "" : b[Integer.valueOf(arr[i])]) + "十";
							break;
						}
						if(arr[i].equals(a[j])){
							v = b[j];
							break;
						}
					}
					// A character that matches no entry of a leaves v empty and is dropped from
					// the output.
					returnValue = returnValue + v;
				}
			}
		}
		return returnValue+"、";
	}

	/**
	 * 按秒数显示时间，秒数转换成时分秒，和显示天
	 * @param ssStr 传进的为秒数
	 * @return
	 */
	public static String formatDuring(String ssStr) {
		String str = "";
		try {
			// 90061 seconds gives "1天1小时1分1秒" and 3600 gives "1小时"; zero units are omitted, so "0"
			// or a negative value gives an empty string.
			long ss = Long.valueOf(ssStr);
			long day = ss / 86400;
			long hour = (ss % 86400) / 3600;
			long minute = (ss % 3600) / 60;
			long second = ss % 60;
			if (day > 0) {
				str += (day + "天");
			}
			if (hour  > 0) {
				str += (hour  + "小时");
			}
			if (minute > 0) {
				str += (minute + "分");
			}
			if (second > 0) {
				str += (second + "秒");
			}
		} catch (Exception e) {
			// Input that is not a number is returned as it came, with 秒 appended.
			str = ssStr+"秒";
		}
		return str;
	}

	/**
	 * float转int,转换不成功就用原来的
	 * @param score
	 * @return
	 */
	public static String formatFloatToInt(float score){
		// 5.0 gives remainder 0 and returns "5", while 5.5 gives 0.5 and returns "5.5"; for scores
		// between -1 and 1 the divisor is 0, the float remainder is NaN, so 0 returns "0.0".
		float temp = score%((int)score);
		if(temp == 0){
			 return String.valueOf((int)score);
		}else{
			return String.valueOf(score);
		}
	}

	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow)
	{

		// The SRC_IN filter paints only the drawable's opaque pixels, in half-transparent black.
		if (shadow)

			drawable.setColorFilter(0x7F000000, PorterDuff.Mode.SRC_IN);

		// Saving here and restoring at the end keeps the translate, skew and scale from leaking
		// into later drawing on this canvas.
		canvas.save();

		// The drawable's own bounds are then measured from (x, y).
		canvas.translate(x, y);

		if (shadow)
		{
			// The skew leans the shadow sideways and the scale flattens it to half height.
			canvas.skew(-0.9f, 0.0f);
			canvas.scale(1.f, 0.5f);
		}

		drawable.draw(canvas);

		// Clearing the filter lets the same drawable draw in its normal colours afterwards.
		if (shadow)
			drawable.clearColorFilter();

		canvas.restore();

	}


	public static String getStringFromHashMapByKey(HashMap<Integer,String> hm,int key){
		// A missing key yields the text "null", not a null reference.
		return String.valueOf(hm.get(key));
	}

	/**
	 * int数组去掉相邻的重复元素
	 * @param intArr
	 */
	public static int[] repeatGone(int[] intArr){
		int index = 1;      //用来标记新数组的长度
		// An empty array throws ArrayIndexOutOfBoundsException here.
		int last = intArr[0];    //取当前数组的第一个元素

		// Works in place: kept values are moved forward over the caller's array, which is
		// overwritten; only neighbours are compared, so {1,1,2,2,1} becomes {1,2,1}.
		for(int i=1;i<intArr.length;i++){
			if(intArr[i] != last){
				intArr[index] = intArr[i];
				last = intArr[index];
				index++;    //新数组的长度+1
			}
		}

		//新建一个数组,用来裁剪原数组,去掉重复的几个数
		int[] rtn = new int[index];
		System.arraycopy(intArr, 0, rtn, 0, index);     //裁剪原数组
		return rtn;
	}
}
