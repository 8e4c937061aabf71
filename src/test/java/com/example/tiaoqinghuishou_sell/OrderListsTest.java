/*
 * Checks three list screens against what the backend returns: all orders (GeRenDingDan), the
 * seller's own orders split into done and closed tabs (WoDeDingDanActivity), and platform messages
 * (PingTaiXiaoxi). Orders are created through server.answer, and their ids are read back with
 * newestOrder. Rows are built through the adapter's getView, so positions off screen can still be
 * checked. failNextPageAndTapFooter takes the paging failure path shared by two lists: the backend
 * fails one endpoint, the screen shows a network toast, and the footer row left behind must open
 * nothing.
 */
package com.example.tiaoqinghuishou_sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.june.app.utils.GetTimeUtil;
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** My orders, all orders and the platform's messages. */
public class OrderListsTest extends AppTestBase {

	/**
	 * A one-row first page of OrderList is the newest order across all sellers. order() therefore
	 * gets the right id only if no other order is added in between.
	 */
	private static JSONObject newestOrder() throws Exception {
		String reply = server.answer("OrderList", fields("page", "1", "pageSize", "1"), new HashMap<>());
		return new JSONObject(reply).getJSONArray("list").getJSONObject(0);
	}

	private static String order(String senderid, String description, String wuzhong, String ytime) throws Exception {
		server.answer("OrderAdd", fields("senderid", senderid, "description", description, "wuzhong", wuzhong,
				"ytime", ytime, "address", "和平路1号", "xiaoqu", "幸福小区", "type", "2", "stype", "1"), new HashMap<>());
		return newestOrder().getString("id");
	}

	private static String text(ListView list, int position, int id) {
		// Builds a fresh row view rather than reading a child, so the position need not be laid
		// out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Intent click(android.app.Activity activity, ListView list, int position) {
		// Passes the built row as the clicked view, then returns the Intent the click started, or
		// null if it started none.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return nextStarted(activity);
	}

	/** Scrolls to the end while the next page fails; the footer row stays, and a tap on it opens nothing. */
	private static void failNextPageAndTapFooter(android.app.Activity screen, ListView list, String endpoint) {
		// The endpoint fails only while the next page is asked for. It is cleared in finally so
		// that one failing assertion cannot break later tests.
		server.failing = endpoint;
		try {
			scrollToEnd(list);
			waitForToast("网络异常");
		} finally {
			server.failing = null;
		}
		// The server answers again here, yet the footer tap must still start nothing.
		tapLastRow(list);
		assertNull(nextStarted(screen));
	}

	@Test
	public void allOrdersListEveryOrderAndRowOpensDetail() throws Exception {
		String seller = signIn("13909090001");
		String older = order(seller, "", "纸箱;塑料瓶", "1767225600000");
		order(seller, "旧冰箱一台", "", "");
		// Page 1 of size 16 is read straight from the backend so that each row's time can be
		// compared with the app's own formatter.
		JSONArray page = new JSONObject(server.answer("OrderList", fields("page", "1", "pageSize", "16"),
				new HashMap<>())).getJSONArray("list");
		GeRenDingDan screen = start(GeRenDingDan.class, new Intent());
		ListView list = refreshableList(screen, R.id.gerenlist);
		// 16 rows plus the footer.
		waitFor(() -> list.getAdapter().getCount() == page.length() + 1);
		for (int i = 0; i < page.length(); i++) {
			assertEquals(GetTimeUtil.longToString2(page.getJSONObject(i).getLong("addtime")), text(list, i, R.id.item_time));
		}
		assertEquals("点击查看:旧冰箱一台", text(list, 0, R.id.context));
		// With an empty description, the row shows the kinds list in brackets, with its semicolons
		// turned into slashes.
		assertEquals("点击查看:【纸箱/塑料瓶】", text(list, 1, R.id.context));
		assertEquals("待抢单", text(list, 1, R.id.status));
		Intent detail = click(screen, list, 1);
		assertEquals(XiaoXiDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(older, detail.getStringExtra("id"));
		// The detail receives the kinds list unchanged, with semicolons kept.
		assertEquals("纸箱;塑料瓶", detail.getStringExtra("wupinzhonglei"));
		assertEquals("", detail.getStringExtra("wupinxiangqing"));
		assertEquals("1", detail.getStringExtra("status"));
		// ytime passes through as the raw millisecond string.
		assertEquals("1767225600000", detail.getStringExtra("ytime"));
		assertEquals("null", detail.getStringExtra("yuying"));
		assertEquals("null", detail.getStringExtra("attach"));
		// Opened from this list, jihao is "zhuye"; from the home list it is "geren".
		assertEquals("zhuye", detail.getStringExtra("jihao"));

		// with more than a page, coming back after paging shows page 1 again, each order once
		for (int i = 0; i < 16; i++) {
			order(seller, "第" + i + "单", "", "");
		}
		controller(screen).pause().stop().restart().start().resume();
		// other tests' orders may have filled page 1 already, so wait for the newest order on top
		waitFor(() -> list.getCount() == 17 && text(list, 0, R.id.context).equals("点击查看:第15单"));
		scrollToEnd(list);
		// The count only has to grow, because the size of page 2 depends on orders made by every
		// test.
		waitFor(() -> list.getCount() > 17);
		controller(screen).pause().stop().restart().start().resume();
		// Coming back after paging reloads page 1 alone: 16 rows plus the footer.
		waitFor(() -> list.getCount() == 17);
		failNextPageAndTapFooter(screen, list, "OrderList");
	}

	@Test
	public void myOrdersCountDoneAndClosedAndClosedTabKeepsReasons() throws Exception {
		// Two done orders, one closed order and one still waiting; the waiting order belongs to
		// neither tab.
		String seller = signIn("13909090002");
		for (String description : new String[] { "旧报纸", "旧书" }) {
			server.answer("OrderTrue2", fields("id", order(seller, description, "", "")), new HashMap<>());
		}
		server.answer("OrderFalse", fields("id", order(seller, "旧电视", "", ""), "status", "3", "excuse", "价格不合适"),
				new HashMap<>());
		order(seller, "旧衣服", "", "");
		WoDeDingDanActivity screen = start(WoDeDingDanActivity.class, new Intent());
		TextView done = (TextView) screen.findViewById(R.id.dingdannum);
		TextView closed = (TextView) screen.findViewById(R.id.shuangdannum);
		ListView list = refreshableList(screen, R.id.wodelistview);
		// The closed count shows 1, and the done tab holds 2 rows plus the footer.
		waitFor(() -> "1".equals(closed.getText().toString()) && list.getAdapter().getCount() == 3);
		assertEquals("2", done.getText().toString());
		assertEquals("已完成", text(list, 0, R.id.status));
		// The done tab is newest first, so the second completed order is on top.
		assertEquals("点击查看:旧书", text(list, 0, R.id.context));
		screen.findViewById(R.id.shuangdan).performClick();
		// The closed tab: 1 row plus the footer.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("已关闭", text(list, 0, R.id.status));
		Intent detail = click(screen, list, 0);
		assertEquals(XiaoXiDetail.class.getName(), detail.getComponent().getClassName());
		// The closed row carries its closing reason into the detail.
		assertEquals("价格不合适", detail.getStringExtra("excuse"));
		assertEquals("旧电视", detail.getStringExtra("wupinxiangqing"));
		assertEquals("3", detail.getStringExtra("status"));
	}

	@Test
	public void myOrdersAskAFailedPageAgainAndOpenPhotosInTheirOrder() throws Exception {
		// Ten done orders plus the done photo order make 11. Page 1 holds 10 of them plus the
		// footer, and the oldest order, 第0单, is left for page 2.
		String seller = signIn("13909090004");
		for (int i = 0; i < 10; i++) {
			server.answer("OrderTrue2", fields("id", order(seller, "第" + i + "单", "", "")), new HashMap<>());
		}
		server.answer("OrderFalse", fields("id", order(seller, "旧电视", "", ""), "status", "3"), new HashMap<>());
		// Three drawables are uploaded as the three attachments of one order, which is then
		// completed so that it tops the done tab.
		server.answer("OrderAdd", fields("senderid", seller, "description", "三张照片"), Map.of(
				"attach", photo("btn_denglu"), "attach2", photo("btn_guanbi"), "attach3", photo("btn_queding")));
		JSONObject photos = newestOrder();
		server.answer("OrderTrue2", fields("id", photos.getString("id")), new HashMap<>());
		WoDeDingDanActivity screen = start(WoDeDingDanActivity.class, new Intent());
		ListView list = refreshableList(screen, R.id.wodelistview);
		waitFor(() -> text(screen, R.id.shuangdannum).equals("1") && list.getCount() == 11);
		Intent detail = click(screen, list, 0);
		// The second and third attachments reach the detail under their own extras, in upload
		// order.
		assertEquals(photos.getString("attach2"), detail.getStringExtra("attach2"));
		assertEquals(photos.getString("attach3"), detail.getStringExtra("attach3"));

		failNextPageAndTapFooter(screen, list, "MyOrder");
		// After the failed page, scrolling again asks for it once more; 11 rows plus the footer
		// make 12.
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 12);
		assertEquals("点击查看:第0单", text(list, 10, R.id.context));
	}

	private static File photo(String name) {
		// The path is relative to the module folder that the tests run in.
		return new File("src/main/res/drawable/" + name + ".png");
	}

	@Test
	public void emptyTabsShowTheirToasts() throws Exception {
		signIn("13909090003");
		WoDeDingDanActivity screen = start(WoDeDingDanActivity.class, new Intent());
		// Each empty tab shows its own toast.
		waitForToast("暂无订单数据");
		screen.findViewById(R.id.shuangdan).performClick();
		waitForToast("暂无爽单数据");
	}

	@Test
	public void platformMessagesShowPublishedMessageWithItsTime() throws Exception {
		server.answer("MessageAdd", fields("content", "本周六回收站停收一天"), new HashMap<>());
		long time = new JSONObject(server.answer("MessageList", fields(), new HashMap<>())).getJSONArray("list")
				.getJSONObject(0).getLong("time");
		PingTaiXiaoxi screen = start(PingTaiXiaoxi.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.pingtailist);
		waitFor(() -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("本周六回收站停收一天", ((TextView) row.findViewById(R.id.context)).getText().toString());
		// The message time is in seconds, so it is multiplied by 1000 before being formatted the
		// way the row shows it.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(time * 1000)),
				((TextView) row.findViewById(R.id.time)).getText().toString());
		screen.findViewById(R.id.iv_left).performClick();
		// The back arrow finishes the screen.
		assertTrue(screen.isFinishing());
	}
}
