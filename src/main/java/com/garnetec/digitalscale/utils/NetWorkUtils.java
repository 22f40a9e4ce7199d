/*
 * Checks network reachability in one of three ways: a single ping, an HTTP GET with fallbacks, or
 * a DNS lookup. Each check runs on a new background thread and reports back through a Handler
 * bound to the calling thread's Looper. Every check encodes success as msg.arg1 == 0 and failure
 * as -1. The handler passes that boolean to callback.compareTo, which serves only as a
 * one-argument callback whose return value is ignored. The GET and DNS paths run their blocking
 * call on a further worker (Connection or DNSParse), wait for it with Thread.join and a timeout,
 * then read whatever result it had stored by then.
 */
package com.garnetec.digitalscale.utils;

import android.os.Handler;
import android.os.Message;

import com.garnetec.digitalscale.application.MyApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;

public class NetWorkUtils {

    /**
     * 百度首页
     */
    public static final String PROBE_BAIDU_HTTPS = "https://www.baidu.com";

    /** 备用连通性探测 */
    public static final String PROBE_QQ_HTTPS = "https://www.qq.com";

    /**
     * 检测网络是否连接
     *
     * @param callback true判断网络可用，false判断网络不可用
     */
    public static void isNetWorkAvailable(String address, final Comparable<Boolean> callback) {
        // The no-argument Handler binds to the Looper of the thread calling this method, so the
        // callback runs back on that thread; calling from a thread without a Looper throws.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callback != null)
                    callback.compareTo(msg.arg1 == 0);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runtime runtime = Runtime.getRuntime();
                // arg1 of a new Message defaults to 0, so every path below sets it explicitly
                // before the finally block sends it.
                Message msg = new Message();
                String ip = address;
                try {
                    // 地址作为单独参数传入，不按空白拆分
                    Process process = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", ip});
                    // Only stdout is read. A first line and ping's exit status 0 (a reply came)
                    // count as reachable. No output, another status or an exception counts as
                    // unreachable.
                    InputStreamReader r = new InputStreamReader(process.getInputStream());
                    BufferedReader returnData = new BufferedReader(r);
                    // readLine blocks until ping prints or closes stdout, and waitFor blocks until
                    // it exits; no timeout is applied here, so this thread waits as long as ping
                    // runs.
                    String inline = returnData.readLine();
                    if (inline == null || process.waitFor() != 0) {// 说明目标主机无法ping通
                        msg.arg1 = -1;
                    } else {// 连接成功
                        msg.arg1 = 0;
                    }
                    returnData.close();
                    r.close();
                } catch (Exception e) {
                    msg.arg1 = -1;// 连接出错
                    e.printStackTrace();
                } finally {
                    runtime.gc();
                    // Sending from finally means the callback fires exactly once, whether ping
                    // answered, failed or threw.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 通过 HTTP GET 探测可用性（代替 ICMP ping）。
     * <p>
     * 目标 URL 不返回 200 时，https 地址先改试同主机的 http，再逐个试该主机的 IPv4 地址，任一 200 即视为联网。
     */
    public static void isNetWorkAvailableOfGet(String address, final Comparable<Boolean> callback) {
        // The URL is resolved once on the calling thread, before the worker starts.
        final String url = MyApplication.probeUrl(address);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callback != null)
                    callback.compareTo(msg.arg1 == 0);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // Attempts run in order and stop at the first 200: the URL itself with up to a 10
                // s wait, then plain http on the same host when the URL is https (8 s), then each
                // IPv4 address of the host (3 s each). Each early return still passes through
                // finally, so exactly one message is sent.
                try {
                    if (httpGetResponseCode(url, 10_000) == 200) {
                        msg.arg1 = 0;
                        return;
                    }
                    // A malformed URL throws URISyntaxException here, which the catch turns into
                    // failure.
                    URI probe = new URI(url);
                    String host = probe.getHost();
                    String suffix = buildPathQuerySuffix(probe);
                    // 已是 https 时先试同主机的 http
                    if ("https".equalsIgnoreCase(probe.getScheme()) && host != null && !host.trim().isEmpty()
                            && httpGetResponseCode("http://" + host + suffix, 8_000) == 200) {
                        msg.arg1 = 0;
                        return;
                    }
                    // host is null for a URI with no host part, and then both fallbacks are
                    // skipped.
                    if (host != null && !host.trim().isEmpty()) {
                        if (tryIpv4HttpGet(host, suffix)) {
                            msg.arg1 = 0;
                            return;
                        }
                    }
                    msg.arg1 = -1;
                } catch (Exception e) {
                    msg.arg1 = -1;
                    e.printStackTrace();
                } finally {
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private static String buildPathQuerySuffix(URI probe) {
        String path = probe.getRawPath();
        if (path == null) {
            path = "";
        }
        String query = probe.getRawQuery();
        return query != null ? path + "?" + query : path;
    }

    /**
     * 单次 HTTP GET，返回状态码；超时 / 失败返回非 200。
     */
    private static int httpGetResponseCode(String urlStr, long joinTimeoutMs) {
        // The request runs on its own thread, and this thread waits at most joinTimeoutMs. get()
        // then returns whatever code was stored, which stays 0 if the request failed or had not
        // finished, so a timeout reads as 0. The request thread is not interrupted and may still
        // finish later unread.
        Connection connection = new Connection(urlStr);
        Thread t = new Thread(connection);
        t.start();
        try {
            t.join(joinTimeoutMs);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller still sees it; the code is then read at
            // once without further waiting.
            Thread.currentThread().interrupt();
        }
        return connection.get();
    }

    /**
     * 只对主机的 IPv4 地址逐个发 HTTP GET，任一返回 200 即为 true。
     */
    private static boolean tryIpv4HttpGet(String hostname, String pathAndQuery) {
        try {
            // getAllByName does the DNS lookup and throws if it fails, which the catch turns into
            // false. IPv6 entries are skipped, and requests go to the bare address, so the Host
            // header carries the IP, not the name.
            InetAddress[] addrs = InetAddress.getAllByName(hostname);
            for (InetAddress a : addrs) {
                if (!(a instanceof Inet4Address)) {
                    continue;
                }
                String ip = a.getHostAddress();
                String httpUrl = "http://" + ip + pathAndQuery;
                if (httpGetResponseCode(httpUrl, 3_000) == 200) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过 DNS 查询可用性，来判断网络是否可用
     */
    public static void isNetWorkAvailableOfDNS(final String hostname, final Comparable<Boolean> callback) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (callback != null)
                    callback.compareTo(msg.arg1 == 0);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    DNSParse d = new DNSParse(hostname);
                    Thread t = new Thread(d);
                    t.start();
                    // The lookup gets 3 s; if it has not finished or it threw, get() is still null
                    // and the result is failure. A resolved address counts as online even though
                    // no connection is made.
                    t.join(3_000);
                    msg.arg1 = d.get() == null ? -1 : 0;
                } catch (Exception e) {
                    msg.arg1 = -1;
                    e.printStackTrace();
                } finally {
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Holds one GET request and its status code; set and get are synchronized so the thread
     * waiting in join sees the code written by the request thread. responseCode starts at 0 and
     * stays 0 if opening, connecting or reading the status throws.
     */
    private static class Connection implements Runnable {

        private String urlStr;
        private int responseCode;

        public Connection(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // These 8 s timeouts bound the request thread itself, separately from the join
                // timeout the caller chooses.
                con.setConnectTimeout(8_000);
                con.setReadTimeout(8_000);
                con.connect();
                set(con.getResponseCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public synchronized void set(int code) {
            this.responseCode = code;
        }

        public synchronized int get() {
            return this.responseCode;
        }
    }

    /**
     * Resolves one hostname on its own thread; address stays null until getByName returns and
     * stays null if it throws. The synchronized accessors publish the result to the thread waiting
     * in join.
     */
    private static class DNSParse implements Runnable {

        private String hostname;
        private InetAddress address;

        public DNSParse(String hostname) {
            this.hostname = hostname;
        }

        @Override
        public void run() {
            try {
                set(InetAddress.getByName(hostname));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public synchronized void set(InetAddress address) {
            this.address = address;
        }

        public synchronized InetAddress get() {
            return this.address;
        }
    }
}
