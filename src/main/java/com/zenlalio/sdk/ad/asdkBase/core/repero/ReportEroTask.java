/*
 * Sends one serialized HjEorMsg to the error report endpoint as a scheduled task and stores it in
 * HjRepEroDao when the send fails. After a successful send, reProtHisEros retries the cached rows,
 * at most once per interval, using a timestamp kept in HjUIUtils.getSp(). Each accepted response
 * also sets both HjEorMsg switches from its "swich" and "gdtSwitch" fields, and a missing field
 * turns that switch off.
 */
package com.zenlalio.sdk.ad.asdkBase.core.repero;

import android.content.SharedPreferences;

import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.common.ParameterInfoProducer;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpHelper;
import com.zenlalio.sdk.ad.asdkBase.core.net.http.HttpUrlSetting;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ReportEroTask implements HjTask {

    private HjEorMsg                      eorMsg;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final int POST_ERO_VAL = 30 * 60 * 1000;
    private static final String           LAST_POST_ERO = "lastPostEro";
    public ReportEroTask(HjEorMsg eorMsg) {
        this.eorMsg = eorMsg;
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        return "eorMsg";
    }

    /**
     * 支持离线缓存，延迟汇报机制<br>
     * 1.每次上报失败后，将该条记录存入错误缓存。
     * 2.每次成功上报后，尝试加载历史上报失败记录（两次间隔不少于30分钟）。
     * 3.上报成功后，删除汇报缓存
     */
    @Override
    public void run() {
        if (eorMsg != null) {
            String jsonData = eorMsg.serializeJson();
            if (reportEroMsg(jsonData)) {
                //尝试加载历史错误
                reProtHisEros();
            } else {
                HjRepEroDao dao = new HjRepEroDao();
                dao.addEroHistory(jsonData);
            }
        }
    }

    /**
     * Class-level synchronized, so only one retry pass runs at a time. A caller that waits behind
     * a pass that stored a new timestamp will skip. If the cache is empty, the method returns
     * before storing a timestamp, so the next success checks the database again.
     */
    public static synchronized void reProtHisEros() {
        SharedPreferences sp = HjUIUtils.getSp();
        long lastTime = sp.getLong(LAST_POST_ERO, 0);//上次报错记录上报时间
        long curTime = System.currentTimeMillis();//当前时间
        // A stored value of 0 always passes. With a last time of 1,000,000 and a current time of
        // 2,500,000, the difference is 1,500,000, which is not above 1,800,000, so the pass is
        // skipped.
        if (curTime - lastTime > POST_ERO_VAL) {
            HjRepEroDao hjRepEroDao = new HjRepEroDao();
            Map<String, String> eroCaches = hjRepEroDao.getEroCaches();
            if (eroCaches == null || eroCaches.isEmpty()) {
                HjAdLogUtils.i("没有错误缓存！");
                return;
            }
            Set<String> ids = eroCaches.keySet();
            Iterator<String> iterator = ids.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                if (!reportEroMsg(eroCaches.get(id))) {
                    // Removing through the key set's iterator drops the entry from the map,
                    // leaving ids with only the reports that were accepted.
                    iterator.remove();
                }
            }
            // Only accepted rows are deleted. Failed ones stay for the next pass, and the
            // timestamp is stored even if every retry failed.
            hjRepEroDao.removeChaches(ids);
            sp.edit().putLong(LAST_POST_ERO, curTime).commit();
        } else {
            HjAdLogUtils.i("距离上次发送错误缓存的时间不足30分钟，上次时间：" + HjEorMsg.formatDate(lastTime)
                  + ",当前时间：" + HjEorMsg.formatDate(curTime));
        }
    }

    private static boolean reportEroMsg(String jsonData) {
        HttpHelper.HttpResult httpResult = null;
        try {
            // REPORT_ERO is used as a format string whose placeholder receives the encoded JSON.
            // The common parameters and svr are then appended after it.
            String url = String.format(HttpUrlSetting.REPORT_ERO,
                                       HttpHelper.getEncodeValue(jsonData))
                         + ParameterInfoProducer.appendCommonParameter() + "&svr="
                         + HjConfig.SDK_VERSION;
            httpResult = HttpHelper.get(url);
            if (httpResult != null && httpResult.getCode() == 200) {
                String result = httpResult.getString();
                // A 200 reply whose body is not a JSON object throws into the outer catch, so the
                // report counts as failed and gets cached.
                JSONObject jsonObject = new JSONObject(result);
                try {
                    // getString throws when the key is missing, and the catch then turns the
                    // switch off.
                    String swich = jsonObject.getString("swich");
                    HjEorMsg.setEroSwith("1".equals(swich));
                } catch (Exception e) {
                    HjEorMsg.setEroSwith(false);
                }
				try {
					String gdtSwitch = jsonObject.getString("gdtSwitch");
					HjEorMsg.setGdtSwitch("1".equals(gdtSwitch));
				} catch (Exception e) {
					HjEorMsg.setGdtSwitch(false);
				}

                // Success needs only a 200 code and a body that parses as a JSON object.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (httpResult != null) {
                httpResult.close();
            }
        }
    }
}
