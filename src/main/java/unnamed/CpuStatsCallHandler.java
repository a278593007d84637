/*
 * Handles method-channel calls for AAudio playback by forwarding them to the native AAudioNative
 * instance, and adds a process CPU reading to the stats reply. CPU usage comes from the cumulative
 * tick counts in /proc/self/stat. It is measured between two successive getCpuPercent calls, whose
 * previous tick count and timestamp are kept in the two fields. A "play" call clears that
 * baseline, so the first stats reply after it reports -1.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import app.alvivan.usb.AAudioNative;

import java.io.File;
import java.util.List;

/** AAudio 通道调用处理；play 时置 prevCpuTicks=-1，重新开始 CPU 采样。 */
public final class CpuStatsCallHandler implements CallHandler {

    public long prevCpuTicks;
    public long prevSampleMs;

    public CpuStatsCallHandler(long prevCpuTicks, long prevSampleMs) {
        this.prevCpuTicks = prevCpuTicks;
        this.prevSampleMs = prevSampleMs;
    }

    // proc/self/stat 字段（从 comm 的 ')' 后 split 后 index）：11 = utime, 12 = stime
    /** 进程 CPU% vs 单核（100%=1核满载，可 > 100%）；无有效的上次采样时返 -1。 */
    public double getCpuPercent() {
        try {
            String content = FileUtils.readText(new File("/proc/self/stat"));
            // Cutting at the ')' that ends the command name stops any spaces inside that name from
            // shifting the field indices.
            String afterComm = StringUtils.substringAfterChar(content, ')', content);
            // 去掉首尾空白
            int start = 0;
            int end = afterComm.length() - 1;
            boolean startFound = false;
            while (start <= end) {
                char ch = afterComm.charAt(!startFound ? start : end);
                boolean blank = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
                if (!startFound) {
                    if (!blank) {
                        startFound = true;
                        continue;
                    }
                    start++;
                    continue;
                }
                if (!blank) {
                    break;
                }
                end--;
            }
            List<String> fields = StringUtils.split(afterComm.subSequence(start, end + 1).toString(), new char[]{' '});
            long ticks = Long.parseLong(fields.get(11)) + Long.parseLong(fields.get(12));
            long now = SystemClock.elapsedRealtime();
            double percent;
            // Even when it returns -1, this sample is still stored below as the baseline for the
            // next call.
            if (prevCpuTicks < 0 || now <= prevSampleMs) {
                percent = -1.0;
            } else {
                // Ticks are treated as hundredths of a second. For example, 550 minus 500 ticks
                // over 1000 ms gives 0.5 s of CPU in 1.0 s, which is 50%.
                double cpuSec = (ticks - prevCpuTicks) / 100.0;
                double elapsedSec = (now - prevSampleMs) / 1000.0;
                percent = cpuSec / elapsedSec * 100.0;
            }
            prevCpuTicks = ticks;
            prevSampleMs = now;
            // For example, 12.345 becomes round(123.45) = 123, which is 12.3, and -1 stays -1.0.
            return Math.round(percent * 10) / 10.0; // 保留 1 位小数
        } catch (Throwable t) {
            return -1.0;
        }
    }

    @Override
    public void onMethodCall(PlatformChannelHandler call, MethodResult result) {
        String method = (String) call.first;
        try {
            switch (method) {
                case "play": {
                    // 播新歌重置 CPU 采样（prevCpuTicks=-1）
                    prevCpuTicks = -1L;
                    String path = (String) call.getValue("path");
                    if (path == null) path = "";
                    Integer perfObj = (Integer) call.getValue("perf");
                    int perf = perfObj != null ? perfObj : 0;
                    result.success(AAudioNative.instance.play(path, perf));
                    break;
                }
                case "pause":
                    result.success(AAudioNative.instance.pause());
                    break;
                case "resume":
                    result.success(AAudioNative.instance.resume());
                    break;
                case "stop":
                    AAudioNative.instance.stop();
                    result.success("");
                    break;
                case "stats": {
                    // stats JSON 末尾插入 cpuPercent
                    String body = StringUtils.trimClosingBrace(AAudioNative.instance.statsJson());
                    // Sampling on each stats call means the percentage covers the time since the
                    // previous stats call.
                    result.success(body + ",\"cpuPercent\":" + getCpuPercent() + "}");
                    break;
                }
                default:
                    result.notImplemented();
                    break;
            }
        } catch (Throwable t) {
            Log.e("AlvivanAAudio", "call " + method + " failed", t);
            // Any failure, including native link errors, is reported with error code "aaudio" and
            // the throwable's text.
            result.error("aaudio", t.toString(), null);
        }
    }

    /**
     * Starting with -1 ticks makes the first reading after construction return -1.
     */
    public CpuStatsCallHandler() {
        this(-1L, 0L);
    }
}
