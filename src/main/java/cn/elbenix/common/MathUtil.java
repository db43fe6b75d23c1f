/*
 * Static number helpers: a random integer of up to a given number of digits, and the sum, maximum
 * and minimum of arrays of Number.
 */
package cn.elbenix.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Random;

/**
 * 
 * 数学计算工具类
 * 
 */
public class MathUtil {

	/**
	 * 生成N位随机数
	 * 
	 * @param count
	 *            生成位数
	 * @return BigInteger
	 */
	public static BigInteger random(int count) {
		// If abs(nextLong) is 12345, this gives 0.12345, times 10^3 is 123.45, cut to 123; leading
		// zeros after the point give fewer digits, so 0.05 with count 2 yields 5, and count 0
		// always yields 0.
		return new BigDecimal("0." + Math.abs(new Random().nextLong())).multiply(new BigDecimal(Math.pow(10, count))).toBigInteger();
	}

	/**
	 * 求和
	 * 
	 * @param numAry
	 *            任意数字数组
	 * @return T
	 */
	public static <T extends Number> T sum(T[] numAry) {
		// Adds as double; an empty array returns null, and the total is converted by Util.objTo
		// toward the class of the first element.
		Double total = 0D;
		if (numAry.length > 0) {
			for (Number num : numAry) {
				total += num.doubleValue();
			}
		} else {
			return null;
		}
		return (T) Util.objTo(total, numAry[0].getClass());
	}

	/**
	 * 最大值
	 * 
	 * @param numAry
	 *            任意数字数组
	 * @return T
	 */
	public static <T extends Number> T max(T[] numAry) {
		Number max = null;
		for (Number num : numAry) {
			// A later element replaces the current maximum only when strictly greater, so for [3,
			// 7, 7] the first 7 is kept; an empty array returns null.
			max = max != null && !(num.doubleValue() > max.doubleValue()) ? max : num;
		}
		return (T) max;
	}

	/**
	 * 最小值
	 * 
	 * @param numAry
	 *            任意数字数组
	 * @return T
	 */
	public static <T extends Number> T min(T[] numAry) {
		Number min = null;
		for (Number num : numAry) {
			// A later element replaces the current minimum only when strictly smaller, so the
			// first of equal minimums is kept; an empty array returns null.
			min = min != null && !(num.doubleValue() < min.doubleValue()) ? min : num;
		}
		return (T) min;
	}

	public static void main(String[] args) {
		System.out.println(random(0));
	}

}
