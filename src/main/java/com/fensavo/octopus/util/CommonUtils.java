/*
 * Static helpers for the app: a screen size held after setScreenSize, folders under the app's
 * directory on external storage, formatting and lookup of request parameters, checks for phone
 * numbers, emails and card numbers, PNG encoding, and a few Activity actions. The directory and
 * resource helpers read the package name from AppGlobals.sMainContext, so that context must be set
 * before they are called.
 */
package com.fensavo.octopus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fensavo.octopus.app.AppGlobals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 通用工具
 */
public class CommonUtils {

	// 屏幕宽高，由setScreenSize设置
	public static int mScreenWidth;
	/**
	 * Both values stay 0 until setScreenSize is called.
	 */
	public static int mScreenHeight;

	public static void setScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 缓存目录，以分隔符结尾；SD卡不可用时返回null
	 */
	public static String getFileDir(String name) {
		// Unlike getAPKDir, this checks the storage state first and returns null when storage is
		// not mounted.
		return isSDCardEnable() ? getDir(name) : null;
	}

	/**
	 * APK下载目录，以分隔符结尾
	 */
	public static String getAPKDir(String name) {
		return getDir(name);
	}

	/**
	 * SD卡上应用目录下的name目录（已创建），以分隔符结尾
	 */
	private static String getDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/"
				+ AppGlobals.sMainContext.getPackageName() + "/" + name);
		// Creates any missing parent folders as well. The path is returned whether or not anything
		// was created.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 参数拼成"?a=1&b=2"，用于日志；params为null时返回""
	 */
	public static String getParamsStr(List<NameValuePair> params) {
		// Example: pairs (a,1),(b,2) give "?a=1&b=2". The first pair gets "?" because the builder
		// is still empty at that point.
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				sb.append(sb.length() == 0 ? "?" : "&").append(pair.getName()).append("=")
						.append(pair.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * 取名为name的参数值，没有时返回null
	 */
	public static String getParamValue(List<NameValuePair> params, String name) {
		// A linear scan; when names repeat, the first matching pair wins.
		for (NameValuePair pair : params) {
			if (pair.getName().equals(name)) {
				return pair.getValue();
			}
		}
		return null;
	}

	public static boolean isNull(String str) {
		// A string of only spaces counts as empty as well.
		return str == null || str.trim().length() == 0;
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeSoftInputMode(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 11位手机号
	 */
	public static boolean isMobile(String str) {
		// Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. matches requires the
		// whole string to fit the pattern.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String str) {
		// At least one dot is required after the @, so an address of the form name@host with no
		// suffix does not pass.
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 银行卡号校验（Luhn算法）
	 */
	public static boolean checkBankCard(String cardId) {
		// Null, empty and any non-digit character fail before any summing.
		if (cardId == null || !cardId.matches("\\d+")) {
			return false;
		}
		int sum = 0;
		// Walks from the rightmost digit, with n counting positions from the right. Each second
		// digit is doubled, and 9 is subtracted when the double exceeds 9.
		for (int i = cardId.length() - 1, n = 0; i >= 0; i--, n++) {
			int k = cardId.charAt(i) - '0';
			if (n % 2 == 1) {
				k *= 2;
				if (k > 9) {
					k -= 9;
				}
			}
			sum += k;
		}
		// Example: 79927398713 sums to 70, so it passes.
		return sum % 10 == 0;
	}

	/**
	 * 按名字取drawable资源id，如"number_0"
	 */
	public static int getDrawableId(String name) {
		Context context = AppGlobals.sMainContext;
		// Returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 打开网页
	 */
	public static void startWebView(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
