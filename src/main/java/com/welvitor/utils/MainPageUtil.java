/*
 * Translates module identifier strings into screens. getActuralFragment builds a new fragment for
 * one of four main tab ids, and getModuleActivity returns the activity class for a feature module
 * id. Both return null for an id they do not match, so callers must check the result before
 * showing a fragment or starting an activity.
 */
package com.welvitor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.home.HomeFragment;
import com.welvitor.ui.home.illegal.IllegalActivity;
import com.welvitor.ui.home.monitor.MonitorActivity;
import com.welvitor.ui.home.outlet.OutletActivity;
import com.welvitor.ui.home.pollution.PollutionActivity;
import com.welvitor.ui.home.quality.WaterQualityActivity;
import com.welvitor.ui.home.river.RiverMapActivity;
import com.welvitor.ui.home.section.SectionActivity;
import com.welvitor.ui.home.station.StationActivity;
import com.welvitor.ui.my.MyFragment;
import com.welvitor.ui.news.InspectorMessageActivity;
import com.welvitor.ui.news.NewsActivity;
import com.welvitor.ui.news.NewsFragment;
import com.welvitor.ui.work.WorkFragment;
import com.welvitor.ui.work.card.CardActivity;
import com.welvitor.ui.work.complaint.ComplaintListActivity;
import com.welvitor.ui.work.complaint.EventListActivity;
import com.welvitor.ui.work.complaint.QuestionAddActivity;
import com.welvitor.ui.work.complaint.QuestionAddQHActivity;
import com.welvitor.ui.work.patrol.PatrolMaintainManageActivity;
import com.welvitor.ui.work.patrol.PatrolRecordListActivity;
import com.welvitor.ui.work.patrol.PatrolTrajectoryActivity;
import com.welvitor.ui.work.record.WorkRecordListActivity;
import com.welvitor.ui.work.report.maintenance.WorkDailyReportListActivity;
import com.welvitor.ui.work.report.patrol.RiverDailyReportListActivity;
import com.welvitor.ui.work.report.supervise.SuperviseActivity;
import com.welvitor.ui.work.train.TrainActivity;

/**
 * 主界面工具类 通过moduleId来判断去往的界面
 */
public class MainPageUtil {

    /**
     * 根据导航栏moduleId可以获取对应的界面
     */
    public static BaseFragment getActuralFragment(Context context, String moduleId) {
        // TextUtils.isEmpty covers both null and "", so a missing id shows a failure toast and
        // returns null without reaching the switch.
        if (TextUtils.isEmpty(moduleId)) {
            PromptUtils.instance.displayToastString(context, true, "打开界面失败，请重试！");
            return null;
        }
        // Stays null for any id not listed, for example APP_MAIN_003; unlike an empty id, such an
        // id returns without any toast.
        BaseFragment fragment = null;
        switch (moduleId) {
            // Each call creates a new fragment instance, and nothing is cached between calls.
            case "APP_MAIN_001":
                fragment = new HomeFragment();
                break;
            case "APP_MAIN_002":
                fragment = new WorkFragment();
                break;
            case "APP_MAIN_004":
                fragment = new NewsFragment();
                break;
            case "APP_MAIN_005":
                fragment = new MyFragment();
                break;
        }
        return fragment;
    }

    /**
     * 界面之间的通用访问权限
     * 返回true表示有权限， false没有权限
     */
    public static boolean hasAccessAuthority() {
        String[] authority = {"APP_MODULE_001", "APP_MODULE_002", "APP_MODULE_003",
                "APP_MODULE_004", "APP_MODULE_005", "APP_MODULE_006", "APP_MODULE_007", "APP_MODULE_008",
                "APP_MODULE_009", "APP_MODULE_010", "APP_MODULE_011", "APP_MODULE_012", "APP_MODULE_013",
                "APP_MODULE_014", "APP_MODULE_015", "APP_MODULE_016", "APP_MODULE_017"
        };
        return false;
    }

    /**
     * 根据moduleId获取对应的Activity
     *
     */
    public static Class getModuleActivity(String moduleId) {
        // Default result for ids with no case, such as APP_MODULE_010 or any APP_MAIN id.
        Class cls = null;
        // Switching on a String calls hashCode on it, so moduleId must be non-null here; unlike
        // getActuralFragment, this method has no empty check.
        switch (moduleId) {
            case "APP_MODULE_001":  // 水质检测
                cls = WaterQualityActivity.class;
                break;
            case "APP_MODULE_002":  // 排污
                cls = PollutionActivity.class;
                break;
            case "APP_MODULE_003":  // 实时监控
                cls = MonitorActivity.class;
                break;
            case "APP_MODULE_004":  // 违法
                cls = IllegalActivity.class;
                break;
            case "APP_MODULE_005": // 河道地图
                cls = RiverMapActivity.class;
                break;
            case "APP_MODULE_006": // 排污口
                cls = OutletActivity.class;
                break;
            case "APP_MODULE_007": // 河道断面
                cls = SectionActivity.class;
                break;
            case "APP_MODULE_008": // 监测站
                cls = StationActivity.class;
                break;
            case "APP_MODULE_009": // 巡河轨迹
                cls = PatrolTrajectoryActivity.class;
                break;
            // APP_MODULE_011 and APP_MODULE_021 both resolve to EventListActivity.
            case "APP_MODULE_011": // 事件列表
                cls = EventListActivity.class;
                break;
            case "APP_MODULE_012":// 工作记录
                cls = WorkRecordListActivity.class;
                break;
            case "APP_MODULE_013":// 业务培训
                cls = TrainActivity.class;
                break;
            case "APP_MODULE_014":// 巡河及维护
                cls = PatrolMaintainManageActivity.class;
                break;
            case "APP_MODULE_015":// 综合资讯
                cls = NewsActivity.class;
                break;
            case "APP_MODULE_016":// 督办任务
                cls = SuperviseActivity.class;
                break;
            case "APP_MODULE_017":// 维护日报列表
                cls = WorkDailyReportListActivity.class;
                break;
            case "APP_MODULE_018":// 巡河日报列表
                cls = RiverDailyReportListActivity.class;
                break;
            case "APP_MODULE_019":// 现场检查消息
                cls = InspectorMessageActivity.class;
                break;
            // This id has no label and resolves to CardActivity.
            case "APP_MODULE_020":
                cls = CardActivity.class;
                break;
            case "APP_MODULE_021":// 事件列表
                cls = EventListActivity.class;
                break;
            case "APP_MODULE_022":
                cls = QuestionAddActivity.class;
                break;
            case "APP_MODULE_023":// 投诉列表
                cls = ComplaintListActivity.class;
                break;
            case "APP_MODULE_024":// 巡河记录
                cls = PatrolRecordListActivity.class;
                break;
            // The only id outside the APP_MODULE_ numbering; it maps to QuestionAddQHActivity.
            case "APP_QH_01":
                cls = QuestionAddQHActivity.class;
                break;


        }
        // Returns only the class; starting the activity is left to the caller.
        return cls;
    }


}
