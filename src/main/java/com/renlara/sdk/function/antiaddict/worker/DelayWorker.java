/*
 * WorkManager job that, when it runs after its delay, forwards its input data to
 * AntiAddictHelper.doWorkResult only while the app process is running and the app is in the
 * foreground. A missing process or any exception ends the work with failure, while a backgrounded
 * app returns retry, so WorkManager runs it again later under the request's backoff policy.
 */
package com.renlara.sdk.function.antiaddict.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renlara.sdk.common.util.ActivityStackUtils;
import com.renlara.sdk.common.util.DateUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.function.antiaddict.helper.AntiAddictHelper;
import com.renlara.sdk.utils.AntiUtil;

public class DelayWorker extends Worker {

    private final Context context;

    public DelayWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public Result doWork() {
        LogUtils.d("thread id = " + Thread.currentThread().getId());
        LogUtils.d("延迟任务执行时间：" + DateUtils.getCurrentTimeFormat());

        try {
            // Failure rather than retry here stops further attempts once the app process is gone.
            if (!AntiUtil.isProcessRunning(context, AntiUtil.getProcessName(context))) {
                LogUtils.d("应用未启动，直接结束延时任务");
                return Result.failure();
            }

            // 检查应用是否在前台
            if (ActivityStackUtils.isAppForeground()) {
                // 应用在前台，完成任务
                AntiAddictHelper.getInstance().doWorkResult(getInputData());
                return Result.success();
            } else {
                // 应用在后台，重试
                LogUtils.d("应用切换到后台，重试策略");
                return Result.retry();
            }
        } catch (Exception e) {
            // 出现异常时直接结束任务
            return Result.failure();
        }
    }
}
