package com.example.blueberrybackplay.schedule;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// 从网络获取当前日期
class TimeSyncTask implements Runnable {
	/**
	 * Written from the worker thread; the task only ever sets calendar and ready on it.
	 */
	final NetworkTimeClock owner;

	TimeSyncTask(NetworkTimeClock owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		URL url = null;
		try {
			url = new URL("http://open.baidu.com/special/time/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			// Only the date from the response headers is used; the page body is never read.
			URLConnection connection = url.openConnection();// 生成连接对象
			connection.connect(); // 发出连接
			long millis = connection.getDate(); // 取得网站日期时间
			Date date = new Date(millis);
			// A new Calendar replaces any earlier one each time the fetch succeeds.
			owner.calendar = Calendar.getInstance();// 初始化本地日历
			owner.calendar.setTime(date);// 获取网络日历
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			String todayFormat = formatter.format(date);
			System.out.println("formatter today  " + todayFormat);
		} catch (IOException e) {
			e.printStackTrace();
			// Without the time page the device's own clock gives today.
			owner.calendar = Calendar.getInstance();
		}
		// Set even when the fetch throws; the calendar then holds the device's time.
		owner.ready = true;
	}
}
