/*
 * Runs the worker against two local servers: the shop one serves pages from files, and the hive
 * one keeps tasks and items in static queues that tests read and fill directly. start binds both
 * and sets their URL properties before Main is first used, since Main reads hive.url only then. It
 * builds MainFrame once, because Logger writes to it. Tests read the window's log text through
 * reflection. The tests share the hive's state, so each consumes the tasks it adds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.swing.JTextArea;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.BeforeClass;
import org.junit.Test;

import entities.Item;
import layout.MainFrame;
import main.Main;
import main.TaskCreator;
import utils.AmazonParser;

public class JobsTest {

	private static String NL = System.lineSeparator();
	
	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the property gets the port actually bound.
		System.setProperty("amazon.url", "http://localhost:" + AmazonStub.start(0).getAddress().getPort());
		System.setProperty("hive.url", "http://localhost:" + HiveStub.start(0).getAddress().getPort());
		new MainFrame("test");
	}
	
	/**
	 * Reaches MainFrame's private static field by its name "log", so renaming that field breaks
	 * these tests.
	 */
	private static String log() throws Exception {
		Field log = MainFrame.class.getDeclaredField("log");
		log.setAccessible(true);
		return ((JTextArea) log.get(null)).getText();
	}
	
	private static Object json(String text, String key) throws Exception {
		return ((JSONObject) new JSONParser().parse(text)).get(key);
	}
	
	@Test
	public void addLogKeepsTheLast20OldLinesPlusTheNewOne() throws Exception {
		for(int i = 0; i < 25; i++) {
			MainFrame.addLog("line " + i);
		}
		String[] lines = log().split(NL);
		assertEquals(21, lines.length);
		assertEquals("line 4", lines[0]);
		assertEquals("line 24", lines[20]);
	}
	
	@Test
	public void taskCreatorPostsThePageAsinsAsOneTask() throws Exception {
		Field url = TaskCreator.class.getDeclaredField("PAGE_URL");
		url.setAccessible(true);
		// addPage is private, so it is called by reflection; the task it posts is polled straight
		// from the hive queue and must list both ASINs joined by "|".
		Method addPage = TaskCreator.class.getDeclaredMethod("addPage", String.class);
		addPage.setAccessible(true);
		addPage.invoke(null, url.get(null) + "70");
		assertEquals("B00TEST001|B00TEST002", json(HiveStub.TASKS.poll(), "asins"));
	}
	
	@Test
	public void parseReadsEachFieldOfBothKindsOfPage() throws Exception {
		// Both test ASINs have page files; B00NOPAGE0 has none, so the shop server answers 404.
		Item soap = AmazonParser.parse("B00TEST001");
		assertEquals("Mild soap 200ml", soap.getTitle());
		assertEquals("Thông tin cơ bản: " + NL + " - Gentle on skin" + NL + " - Made in Japan" + NL + NL
				+ "Thông tin chi tiết: " + NL + "For the whole family. " + NL + " # Use" + NL + " Rinse well. " + NL + " Keep dry. " + NL, soap.getDescription());
		assertEquals(Map.of("Trọng lượng chuyển phát:", "240 g", "Mã hàng:", "MS-200", "ASIN:", "B00TEST001"),
				new JSONParser().parse(soap.getInformationJson()));
		assertEquals("Drugstore Bath Soap", soap.getCategory1() + " " + soap.getCategory2() + " " + soap.getCategory3());
		assertEquals("1200", soap.getPrice());
		assertFalse(soap.isHasOtherPrice());
		assertEquals("http://img.test/1a.jpg|http://img.test/1b.jpg", soap.getImageUrls());
		
		Item cream = AmazonParser.parse("B00TEST002");
		assertEquals("Thông tin cơ bản: " + NL + " - Unscented" + NL, cream.getDescription());
		assertEquals(Map.of("Đánh giá:", "4.5/5 (12 đánh giá)", "Ngày bán:", "2015/4/1", "Đóng gói:", "10 x 5 x 3 cm"),
				new JSONParser().parse(cream.getInformationJson()));
		// Joining a null category gives "null", so this checks that the third category is absent.
		assertEquals("Drugstore Skin care null", cream.getCategory1() + " " + cream.getCategory2() + " " + cream.getCategory3());
		assertEquals("980", cream.getPrice());
		assertTrue(cream.isHasOtherPrice());
		assertEquals("http://img.test/2a.jpg|http://img.test/2b.jpg|http://img.test/2c.jpg|http://img.test/2d.jpg", cream.getImageUrls());
		
		// A missing page yields null and an error line at the end of the log, not an exception.
		assertNull(AmazonParser.parse("B00NOPAGE0"));
		assertTrue(log().endsWith(NL + "ERROR: asin = B00NOPAGE0"));
	}
	
	@Test
	public void mainAddsAnItemForEachAsinOfATaskThatParses() throws Exception {
		int done = Main.TOTAL_DONE;
		// The middle ASIN has no page, so only two items are posted and counted, in task order.
		HiveStub.TASKS.add("{\"asins\":\"B00TEST001|B00NOPAGE0|B00TEST002\"}");
		assertTrue(Main.doTask());
		assertEquals(done + 2, Main.TOTAL_DONE);
		assertEquals("Mild soap 200ml", json(HiveStub.ITEMS.get(0), "title"));
		assertEquals("Hand cream", json(HiveStub.ITEMS.get(1), "title"));
		// Counts every posted item, so no other test may post items to the hive server.
		assertEquals(2, HiveStub.ITEMS.size());
		// An empty task, as for a search page with no results, has no ASIN to parse.
		HiveStub.TASKS.add("{\"asins\":\"\"}");
		assertTrue(Main.doTask());
		// The log ends with the task line and no DONE or ERROR line, because the empty ASIN is
		// skipped before parsing.
		assertTrue(log().endsWith(NL + "#TASK: "));
		// The queue is now empty, so task/get answers {} and doTask returns false.
		assertFalse(Main.doTask());
	}
	
}
