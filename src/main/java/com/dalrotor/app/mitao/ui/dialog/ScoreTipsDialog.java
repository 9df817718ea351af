package com.dalrotor.app.mitao.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dalrotor.app.mitao.R;
import com.dalrotor.app.mitao.util.LevelHelper;
import com.dalrotor.app.mitao.util2.StringUtil;

/**
 * app端对各种事件的奖励显示
 */
public class ScoreTipsDialog
        extends Dialog {
    //唯一的实例
    private static ScoreTipsDialog instance;

    /**
     * MSG_SHOW shows the dialog and schedules MSG_DISMISS 2000 ms later. MSG_UPDATE re-runs show
     * with the stored values. MSG_DISMISS closes the dialog and clears the singleton.
     */
    public static final int MSG_DISMISS = 0;
    public static final int MSG_UPDATE = 1;
    public static final int MSG_SHOW = 2;
    /**
     * Only updateText sets this, and only when the task name is known. MSG_SHOW checks it, so
     * unknown task types are never displayed.
     */
    public boolean shown = false;//state示意位

    public int scoreType;//任务类型
    public int scoreValue;//获得奖励值
    private TextView nameView;//任务名称
    private TextView scoreView;//获得奖励值

    /**
     * 计分通讯处理Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DISMISS) {
                try {
                    // Any failure here is ignored, including instance already being null. The
                    // finally block still resets the singleton.
                    instance.dismiss();
                } catch (Exception e) {

                } finally {
                    if (instance != null) {
                        instance.shown = false;
                    }
                    instance = null;
                }
            } else if (msg.what == MSG_UPDATE) {
                //更新score值
                show(getContext(), scoreType, scoreValue);
            } else if (msg.what == MSG_SHOW) {
                //有可显示的内容时显示，2秒后关闭
                if (instance != null && instance.shown) {
                    instance.show();
                    instance.handler.sendEmptyMessageDelayed(MSG_DISMISS, 2000);
                } else {
                    // Nothing to show: the singleton is dropped, so a later show starts afresh.
                    instance = null;
                }
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context 窗口外的上下文实例
     * @param scoreType 执行任务类型
     * @param scoreValue 该任务类型获得的积分
     */
    private ScoreTipsDialog(Context context, int scoreType, int scoreValue) {
        super(context, R.style.dialog_score);
        this.scoreType = scoreType;
        this.scoreValue = scoreValue;
        setContentView(R.layout.dialog_score_tips);
        setCancelable(true);
        nameView = (TextView) findViewById(R.id.tvScoreName);
        scoreView = (TextView) findViewById(R.id.tvScore);
        updateText();
    }

    /**
     * 显示积分提示
     *
     * @param context 窗口外的上下文实例
     * @param scoreType 执行任务类型
     * @param scoreValue 该任务类型获得的积分
     */
    public static void show(Context context, int scoreType, int scoreValue) {
        if (instance == null) {
            instance = new ScoreTipsDialog(context, scoreType, scoreValue);
        } else {
            instance.scoreType = scoreType;
            instance.scoreValue = scoreValue;
            // The check runs before updateText. If the name becomes known now, the pending
            // MSG_UPDATE finds shown true and posts nothing more. If the name stays unknown,
            // MSG_SHOW drops the singleton, so that MSG_UPDATE builds a new one and posts no other.
            if (!instance.shown) {
                instance.handler.sendEmptyMessageDelayed(MSG_UPDATE, 300);
            }
            instance.updateText();
        }
        // Every call posts its own MSG_SHOW, and each one schedules its own dismiss. The dialog
        // therefore closes 2 s after the first show that ran.
        instance.handler.sendEmptyMessageDelayed(MSG_SHOW, 100);
    }

    /**
     * 更新任务名和积分值
     */
    private void updateText() {
        String name = LevelHelper.getTaskName(scoreType);
        // With an empty name, shown is left unchanged and the previous text stays.
        if (StringUtil.isEmpty(name)) {
            return;
        }
        shown = true;
        nameView.setText(name);
        // For example, a scoreValue of 5 displays as "+5".
        scoreView.setText("+" + String.valueOf(scoreValue));
    }

    /**
     * 判断该dialog是否可见
     * @return shown
     */
    public static boolean isVisible() {
        return instance != null && instance.shown;
    }
}
