/*
 * Fetches and caches a channel list, daily programme lists and per-programme chapter lists over
 * HTTP, and takes the current date from a clock fetched once in the background. fetchPrograms
 * reads an XML schedule for a channel and date; for today it stops at the first programme whose
 * show time is after now. fetchChapters reads JSON chapter URLs and durations and returns the
 * total length. Both clear and then fill lists owned by the caller. Both cache successful results
 * in maps keyed by the concatenated arguments, so a repeated request needs no fetch. getCalendar
 * blocks its first caller until the clock is ready, and the date helpers all depend on it.
 */
package com.example.blueberrybackplay.schedule;

import android.util.Log;

import com.dorsavo.common.net.HttpHelper;
import com.dorsavo.common.ui.App;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 点播
 */
public class ScheduleProvider {
    /**
     * Chapter URL lists keyed by channel + starttime + endtime; cachedChapterDurations uses the
     * same keys and holds duration strings at matching positions.
     */
    private Map cachedChapterUrls = new HashMap();
    private Map cachedChapterDurations = new HashMap();

    /**
     * Programme fields keyed by channel name + date; the four maps are written together, so a key
     * in cachedShowTimes is present in all of them.
     */
    private Map cachedShowTimes = new HashMap();
    private Map cachedTitles = new HashMap();
    private Map cachedStartTimes = new HashMap();
    private Map cachedEndTimes = new HashMap();

    /**
     * Parallel lists: index i in both describes one channel; loadChannelList appends to them
     * without clearing.
     */
    public ArrayList channelKeys = new ArrayList();
    public ArrayList channelNames = new ArrayList();

    /**
     * Created by the first getCalendar call and reused after that.
     */
    NetworkTimeClock clock = null;

    /**
     * A hit is decided by cachedShowTimes alone, which relies on the four maps being filled
     * together; lists are appended to, so callers clear them first.
     */
    private boolean restoreProgramCache(String key, List showTimes, List titles,
                                        List startTimes, List endTimes) {
        boolean restored = false;
        if (cachedShowTimes.get(key) != null) {
            showTimes.addAll((List) cachedShowTimes.get(key));
            titles.addAll((List) cachedTitles.get(key));
            startTimes.addAll((List) cachedStartTimes.get(key));
            endTimes.addAll((List) cachedEndTimes.get(key));
            restored = true;
            Logger.info("HuiBo", "cache exist: " + key);
        }
        return restored;
    }

    /**
     * Returns the summed cached durations, or 0 on a miss; fetchChapters fetches whenever the
     * result is 0 or less, so a cached entry whose durations add up to 0 is fetched again.
     */
    private int restoreChapterCache(String key, List chapterUrls,
                                    List chapterDurations) {
        int totalLength = 0;
        if (cachedChapterUrls.get(key) != null) {
            chapterUrls.addAll((List) cachedChapterUrls.get(key));
            chapterDurations.addAll((List) cachedChapterDurations.get(key));
            Logger.info("HuiBo", "playCache exist: " + key);
            totalLength = sumDurations(chapterDurations);
        }
        return totalLength;
    }

    /**
     * Example: 7 gives 07 and 12 gives 12; a four-digit year is returned as it is.
     */
    private String padTwoDigits(int i) {
        return i < 10 ? "0" + i : "" + i;
    }

    /**
     * Each element must be a numeric string, otherwise Integer.parseInt throws
     * NumberFormatException; an empty list gives 0.
     */
    private int sumDurations(List durations) {
        int totalDuration = 0;
        Iterator iterator = durations.iterator();
        do {
            if (!iterator.hasNext()) break;
            String value = (String) iterator.next();
            totalDuration += Integer.parseInt(value);
        } while (true);
        return totalDuration;
    }

    /**
     * Formats the clock's date as yyyy/MM/dd in the default time zone and compares exactly, so the
     * argument must use the same zero-padded form.
     */
    private boolean isToday(String date) {
        Calendar calendar;
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
        calendar = getCalendar();
        Logger.debug("HuiBo", "isToday  " + calendar.getTime());
        String today = simpledateformat.format(calendar.getTime());
        Logger.debug("HuiBo", "XX today  " + today + " date " + date);
        return today.equals(date);
    }

    /**
     * 返回从今天起倒序排列的最近若干天日期 (yyyy/MM/dd)
     */
    public List getRecentDates() {
        Calendar calendar = getCalendar();
        Logger.debug("HuiBo", "getDays  " + calendar.getTime());
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH) + 1;
        int currDay = calendar.get(Calendar.DAY_OF_MONTH);
        int offset = 0;
        final int DAY_COUNT = getDayCount();
        List dates = new ArrayList();
        // Enough days remain in this month: it lists currDay down to currDay - DAY_COUNT + 1.
        // Example: day 30 with 30 days lists 30 down to 1.
        if (currDay >= DAY_COUNT) {
            for (int i = currDay + offset; i > currDay - DAY_COUNT; i--) {
                dates.add(padTwoDigits(currYear) + "/" + padTwoDigits(currMonth)
                        + "/" + padTwoDigits(i));
            }
        } else {
            // Otherwise it lists this month down to day 1, then fills the rest from the previous
            // month's end. Example: day 10 with a 31-day previous month gives 10 to 1, then 31 to
            // 12, 30 dates in all.
            for (int i = currDay + offset; i > 0; i--) {
                dates.add(padTwoDigits(currYear) + "/" + padTwoDigits(currMonth)
                        + "/" + padTwoDigits(i));
            }
            // For month 1 this pads to 00, which wraps to month 12 of the previous year.
            String preMonth = padTwoDigits(currMonth - 1);
            int preYear = currYear;
            if (preMonth.equals("00")) {
                preMonth = "12";
                preYear = currYear - 1;
            }
            int preMonthDay = getLastDayOfPrevMonth();
            Logger.debug("HuiBo", "getPreMonthDay" + " " + preMonthDay);
            for (int i = preMonthDay; i > preMonthDay + currDay - DAY_COUNT; i--) {
                dates.add(padTwoDigits(preYear) + "/" + preMonth + "/"
                        + padTwoDigits(i));
            }
        }

        return dates;
    }

    /**
     * 返回上一月的最后一天
     */
    private int getLastDayOfPrevMonth() {
        // Works on a new Calendar so the clock's shared one is left unchanged; it moves to the
        // first of the month and steps back one day, giving the previous month's length.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getCalendar().getTime());
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.DATE, -1);
        int day = calendar.get(Calendar.DATE);
        return day;
    }

    /**
     * Expects H:mm or HH:mm and is true only for a time strictly after the current hour and
     * minute. Example: at 14:30, both 14:31 and 15:00 are after now, but 14:30 is not.
     */
    private boolean isAfterNow(String time) {
        Calendar calendar = getCalendar();
        Logger.debug("HuiBo", "greaterThanCurrent  " + calendar.getTime());
        int currHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currMinute = calendar.get(Calendar.MINUTE);
        String part[] = time.split(":");
        int hour = Integer.parseInt(part[0]);
        int minute = Integer.parseInt(part[1]);
        Logger.warn("HuiBo", "time " + time + " curr " + currHour + ":"
                + currMinute);
        return hour > currHour || (hour == currHour && minute > currMinute);
    }

    /**
     * Number of days, today included, that getRecentDates reaches back over.
     */
    public int getDayCount() {
        return 30;
    }

    /**
     * @return 总时长
     */
    public int fetchChapters(String channel, String starttime, String endtime,
                             List chapterUrls, List chapterDurations) {
        // On a cache hit, the lists are filled from the cache and the summed durations are
        // returned.
        chapterUrls.clear();
        chapterDurations.clear();
        int totalLength = restoreChapterCache(channel + starttime + endtime, chapterUrls,
                chapterDurations);
        if (totalLength <= 0) {
            String url = "http://vdn.apps.cntv.cn/api/liveback.do?channel="
                    + channel + "&starttime=" + starttime + "&endtime="
                    + endtime + "&from=web";
            // Passes the request URL to App.putHuiboString under the key url before fetching.
            App.getInstance().putHuiboString("url", url);
            List tempChapterUrls = new ArrayList();
            List tempChapterDurations = new ArrayList();

            // Stays -1 if the fetch or parse throws, and the caller's lists then stay empty.
            totalLength = -1;
            try {
                JSONTokener jsonparser = new JSONTokener(
                        HttpHelper.getInstance().getString(url));
                JSONObject info = (JSONObject) jsonparser.nextValue();
                JSONObject video = info.getJSONObject("video");
                JSONArray chapters = video.getJSONArray("chapters");
                // Each chapter gives url and duration as strings; a missing key throws
                // JSONException and everything read so far is dropped.
                for (int i = 0; i < chapters.length(); i++) {
                    JSONObject chapter = (JSONObject) chapters.opt(i);
                    tempChapterUrls.add(chapter.getString("url"));
                    tempChapterDurations.add(chapter.getString("duration"));
                }
                // The returned total comes from the document's totalLength field, whereas a cache
                // hit returns the sum of the durations.
                totalLength = video.getInt("totalLength");
                Logger.info("HuiBo", "totalLength " + totalLength);
                // Lists are filled and cached only after every chapter and the total have been
                // read.
                chapterUrls.addAll(tempChapterUrls);
                chapterDurations.addAll(tempChapterDurations);
                cachedChapterUrls.put(channel + starttime + endtime,
                        tempChapterUrls);
                cachedChapterDurations.put(channel + starttime + endtime,
                        tempChapterDurations);
            } catch (ClassCastException e1) {
                e1.printStackTrace();
            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        return totalLength;
    }

    /**
     * The first call creates the clock, starts the fetch and blocks its thread, polling every 300
     * ms until ready; later calls return clock.calendar without waiting. An interrupt ends the
     * wait early.
     */
    public Calendar getCalendar() {
        if (clock != null) {
            return clock.calendar;
        } else {
            clock = new NetworkTimeClock(this);
            clock.startFetch();
            try {
                while (!clock.isReady()) {
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return clock.calendar;
        }
    }

    /**
     * Fills four parallel lists, one entry per programme, from the cache or from the XML schedule
     * for the date, clearing them first.
     */
    public void fetchPrograms(String channelName, String date,
                              List showTimes, List titles, List starttimes,
                              List endtimes) {
        showTimes.clear();
        titles.clear();
        starttimes.clear();
        endtimes.clear();
        if (!restoreProgramCache(channelName + date, showTimes, titles,
                starttimes, endtimes)) {
            List tempShowTimes = new ArrayList();
            List tempTitles = new ArrayList();
            List tempStartTimes = new ArrayList();
            List tempEndTimes = new ArrayList();
            String url = "http://ipad.cntv.cn/nettv/2011jiemudan/xmldata/"
                    + date + "/" + channelName + ".xml";
            Logger.info("HuiBo", url);
            // Evaluated once before parsing, and it may block on the first getCalendar call.
            boolean isToday = isToday(date);
            InputStream in = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            // 不解析外部实体
            try {
                // A parser that rejects a feature throws here, and parsing then goes ahead without
                // that setting.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            boolean fetched = false;
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                in = HttpHelper.getInstance().getStream(url);
                Document doc = builder.parse(in);
                doc.normalize();
                Element root_node = doc.getDocumentElement();
                // Programmes are the element children of every programsback element, read in
                // document order.
                NodeList list = root_node.getElementsByTagName("programsback");
                for (int i = 0; i < list.getLength(); i++) {
                    Element element = (Element) list.item(i);
                    for (Node program = element.getFirstChild(); program != null; program = program
                            .getNextSibling()) {
                        if (program.getNodeType() == Element.ELEMENT_NODE) {
                            Element e = (Element) program;
                            // For today, the first programme after now ends the inner loop only:
                            // the earlier ones are kept and any later programsback element is
                            // still read.
                            if (!isToday
                                    || !isAfterNow(e.getAttribute("showTime"))) {
                                tempShowTimes.add(e.getAttribute("showTime"));
                                tempTitles.add(e.getAttribute("title"));
                                tempStartTimes.add(e.getAttribute("starttime"));
                                tempEndTimes.add(e.getAttribute("endtime"));
                            } else {
                                break;
                            }
                        }
                    }
                }
                // Reached only when parsing and the loop finish without a caught exception.
                fetched = true;

            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (SAXException e2) {
                e2.printStackTrace();
            } catch (ParserConfigurationException e3) {
                e3.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
            // After an IO, SAX or parser-configuration failure the temporary lists are empty, so
            // the caller's lists stay empty.
            showTimes.addAll(tempShowTimes);
            titles.addAll(tempTitles);
            starttimes.addAll(tempStartTimes);
            // The loop has an empty body; its update clause copies each end time into endtimes.
            for (Iterator it = tempEndTimes.iterator(); it.hasNext(); endtimes
                    .add((String) it.next())) ;
            // Only a list that was fetched and read whole is cached under this key and served from
            // then on; after a failure the next call fetches again.
            if (fetched) {
                cachedShowTimes.put(channelName + date, tempShowTimes);
                cachedTitles.put(channelName + date, tempTitles);
                cachedStartTimes.put(channelName + date, tempStartTimes);
                cachedEndTimes.put(channelName + date, tempEndTimes);
            }
        }

    }

    /**
     * Appends channel keys and names from a remote JSON object whose key and name arrays pair by
     * index.
     */
    public void loadChannelList() {
        // Built-in fallback lists of comma-separated keys and display names, paired by position.
        String keyList = "cctv1,cctv2,cctv3,cctv4,cctv5,cctv6,cctv7,cctv8,cctv10,cctv11,cctv12,cctv9,cctv13,cctvarabic,"
                + "btv1,tianjin,chongqing,sichuan,guangdong,hebei,liaoning,jilin,zhejiang,anhui,dongnan,jiangxi,"
                + "shandong,henan,hubei,yunnan,gansu,qinghai,guangxi,ningxia,guizhou,heilongjiang,neimenggu,xinjiang";
        String nameList = "CCTV-1综合频道,CCTV-2财政频道,CCTV-3综艺频道,CCTV-4中文国际,CCTV-5体育频道,CCTV-6电影频道,CCTV-7军事农业,CCTV-8影剧频道,"
                + "CCTV-10科教频道,CCTV-11戏曲频道,CCTV-12社会与法,CCTV-NEWS,CCTV-新闻,CCTV-阿拉伯语,北京卫视,"
                + "天津卫视,重庆卫视,四川卫视,广东卫视,河北卫视,辽宁卫视,吉林卫视,浙江卫视,安徽卫视,东南卫视,江西卫视,"
                + "山东卫视,河南卫视,湖北卫视,云南卫视,甘肃卫视,青海卫视,广西卫视,宁夏卫视,贵州卫视,黑龙江卫视,内蒙古卫视,新疆卫视";
        String keys[] = keyList.split(",");
        String names[] = nameList.split(",");

        try {
            JSONTokener jsonparser = new JSONTokener(
                    HttpHelper.getInstance()
                            .getString(
                                    "http://203.0.113.10/media/ims/huibo_list.php"));
            JSONObject jsonobject = (JSONObject) jsonparser.nextValue();
            JSONArray keyArray = jsonobject.getJSONArray("key");
            JSONArray nameArray = jsonobject.getJSONArray("name");
            // nameArray must be at least as long as keyArray; a shorter one throws JSONException
            // and sends the method to the fallback.
            for (int i = 0; i < keyArray.length(); i++) {
                Log.d("HuiBo", "keykey  " + keyArray.getString(i));
                channelKeys.add(keyArray.getString(i));
                channelNames.add(nameArray.getString(i));
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            // Any failure, even partway through, appends the built-in lists after whatever was
            // already added. keyList and nameList must keep the same length and order.
            for (int i = 0; i < keys.length; i++) {
                channelKeys.add(keys[i]);
                channelNames.add(names[i]);
            }
        }
    }
}
