/*
 * Loops forever, taking tasks from the hive, parsing the page of each ASIN in a task with
 * AmazonParser, and posting each parsed item back to the hive as JSON. Every request goes through
 * hive and the one shared CLIENT. main sleeps ten minutes only when no task can be had. A failed
 * item post holds up the task and retries on its own.
 */
package main;

import javax.swing.JFrame;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import entities.Item;
import layout.MainFrame;
import util.Logger;
import utils.AmazonParser;

public class Main {

	/**
	 * Items added to the hive since the start.
	 */
	public static int TOTAL_DONE = 0;
	private static String HIVE_URL = System.getProperty("hive.url", "http://hive.example");
	private static HttpClient CLIENT = HttpClients.createDefault();
	
	public static void main(String[] args) throws InterruptedException {
		// Built before anything is logged: Logger writes to its log.
		MainFrame frame = new MainFrame("Amazon clone");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		// Only a false result sleeps; after any task, even one with no parsed item, the next is
		// asked for at once.
		while(true) {
			if(!doTask()) {
				Logger.log("No task, try to sleep 10 mins. Total done = " + TOTAL_DONE);
				Thread.sleep(10 * 60 * 1000);
			}
		}
	}
	
	/**
	 * Takes one task from the hive and adds the item of each of its ASINs that parses; false when
	 * there is no task or the hive can't be reached.
	 */
	public static boolean doTask() throws InterruptedException {
		String asins = null;
		try {
			// A reply without "asins", such as {} from an empty queue, gives null and so false
			// below; a non-string value throws and is logged as a failed get.
			asins = (String) hive(new HttpGet(HIVE_URL + "/amazon/clone/task/get")).get("asins");
		}catch(Exception e) {
			Logger.log("ERROR: get task");
			e.printStackTrace();
		}
		if(asins == null) {
			return false;
		}
		Logger.log("#TASK: " + asins);
		// split takes a regex, hence the escaped "|"; "A|B|C" gives three ASINs handled in order.
		for(String asin : asins.split("\\|")) {
			// An empty task splits into one empty ASIN, which has no page.
			Item item = asin.isEmpty() ? null : AmazonParser.parse(asin);
			// An ASIN that fails to parse is skipped, neither retried nor counted.
			if(item == null) {
				continue;
			}
			JSONObject body = new JSONObject();
			body.put("asin", item.getAsin());
			body.put("title", item.getTitle());
			body.put("description", item.getDescription());
			body.put("informationJson", item.getInformationJson());
			body.put("category1", item.getCategory1());
			body.put("category2", item.getCategory2());
			body.put("category3", item.getCategory3());
			body.put("price", item.getPrice());
			body.put("hasOtherPrice", item.isHasOtherPrice());
			body.put("imageUrls", item.getImageUrls());
			HttpPost request = new HttpPost(HIVE_URL + "/amazon/clone/item/add");
			// Built once and sent again by each retry, since a StringEntity can be repeated.
			request.setEntity(new StringEntity(body.toJSONString(), ContentType.APPLICATION_JSON));
			// Added again after 10 minutes while the hive doesn't keep it: the task is off its queue.
			boolean isDone = false;
			while(!isDone) {
				try {
					// Any exception counts as a failed add, including a reply that isn't a JSON
					// object, because hive casts it.
					hive(request);
					isDone = true;
					TOTAL_DONE++;
					Logger.log("DONE: asin = " + asin + ". Total done = " + TOTAL_DONE);
				}catch(Exception e) {
					Logger.log("ERROR: add item, asin = " + asin + ", try to sleep 10 mins");
					e.printStackTrace();
					Thread.sleep(10 * 60 * 1000);
				}
			}
		}
		return true;
	}
	
	private static JSONObject hive(HttpUriRequest request) throws Exception {
		String answer = EntityUtils.toString(CLIENT.execute(request).getEntity(), "UTF-8");
		return (JSONObject) new JSONParser().parse(answer);
	}
	
}
