package com.garnetec.digitalscale;

import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.ResponseModel;
import com.garnetec.digitalscale.http.req.FactorySettingRequestModel;
import com.garnetec.digitalscale.http.req.InventoryReq;
import com.garnetec.digitalscale.http.req.StoreSaveReq;
import com.garnetec.digitalscale.http.resp.ImageSaveResp;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

import stubserver.StubServer;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;

/** The app's own request layer and crash reporting against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private final HeartbeatRequest api = RequestManager.getRequestInstance(HeartbeatRequest.class);

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @Test
    public void settingsFetchThenASaveThatInventoryReports() throws Exception {
        FactorySettingRequestModel device = new FactorySettingRequestModel();
        device.setEquipmentNo("SC1001");
        device.setPassword(RequestManager.getMD5("123456"));
        Map<String, String> token = RequestManager.buildToken();
        Map<String, Object> settings = call(api.getFactorySetting(token.get("token"), token.get("time"), device));
        assertEquals(7.0, settings.get("companyId"));
        myApp().getAppConfiguration().setKey((String) settings.get("key"));

        token = RequestManager.buildToken();
        double before = Double.parseDouble(call(api.inventory(token.get("token"), token.get("time"), inventory())));
        StoreSaveReq save = new StoreSaveReq();
        save.setCompanyId(7);
        save.setEquipmentNo("SC1001");
        save.setMember_no("1001");
        save.setMemberType(1);
        save.setWuliaoId(11);
        save.setHouse_id("1");
        save.setWeight("1500");
        token = RequestManager.buildToken();
        ImageSaveResp saved = call(api.storeSave(token.get("token"), token.get("time"), save));
        token = RequestManager.buildToken();
        double after = Double.parseDouble(call(api.inventory(token.get("token"), token.get("time"), inventory())));

        assertFalse(saved.getPendingAudit());
        assertEquals(before + 1500, after, 0.001);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUncaughtErrorIsReportedToTheServer() throws Exception {
        activateDevice();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("秤读数越界");
        }, "scale-worker");
        worker.start();
        worker.join();

        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object data = store.get(StubServer.start(0));
        Field reports = data.getClass().getDeclaredField("reports");
        reports.setAccessible(true);
        List<JsonObject> received = (List<JsonObject>) reports.get(data);
        assertTrue(received.stream().anyMatch(report -> "crash".equals(report.get("errorType").getAsString())
                && report.toString().contains("秤读数越界")));
    }

    private static InventoryReq inventory() {
        InventoryReq req = new InventoryReq();
        req.setCompanyId(7);
        req.setEquipmentNo("SC1001");
        req.setWuliao_id(11);
        req.setHouse_id("1");
        return req;
    }

    private static <T> T call(Call<ResponseModel<T>> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        RequestManager.doRequest_(call, new RequestCallback<T>() {
            @Override
            public void callback(T data, String msg) {
                result.complete(data);
            }

            @Override
            public void error(int code, String msg) {
                result.completeExceptionally(new AssertionError(code + " " + msg));
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }
}
