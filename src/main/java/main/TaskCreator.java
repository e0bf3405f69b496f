package main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.simple.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import util.UserAgent;

public class TaskCreator {

	/**
	 * The page number is appended to this URL; pages 70 to 400 inclusive are fetched.
	 */
	private static String PAGE_URL = System.getProperty("amazon.url", "https://www.amazon.co.jp") + "/s/ref=sr_pg_2?rh=n%3A160384011%2Cn%3A169976011%2Cn%3A344024011%2Ck%3A%E3%83%89%E3%83%A9%E3%83%83%E3%82%B0%E3%82%B9%E3%83%88%E3%82%A2&bbn=344024011&keywords=%E3%83%89%E3%83%A9%E3%83%83%E3%82%B0%E3%82%B9%E3%83%88%E3%82%A2&ie=UTF8&page=";
	private static int PAGE_START = 70;
	private static int PAGE_END = 400;
	
	public static void main(String[] args) {
		for(int page = PAGE_START; page <= PAGE_END; page++) {
			System.out.println("#PAGE: " + page);
			addPage(PAGE_URL + page);
		}
	}
	
	private static void addPage(String url) {
		Document doc = null;
		Elements results = null;
		boolean isDone = false;
		// Retries forever, waiting 10 minutes after any failure, including a page without
		// "resultsCol", so results is never null after the loop.
		while(!isDone) {
			try{
				doc = Jsoup.connect(url).header("User-Agent", UserAgent.createUserAgent()).get(); 
				results = doc.getElementById("resultsCol").getElementsByTag("li");
				isDone = true;
			}catch(Exception ex) {
				System.out.println("ERROR: Parse page, try to sleep");
				sleep(10 * 60);
			}
		}
		
		// One-second pause after each successful fetch.
		sleep();
		
		// ASINs joined with "|", e.g. "A|B|C"; stays empty when no li has data-asin, and is still
		// posted.
		String asins = "";
		
		for(int i = 0; i < results.size(); i++) {
			Element result = results.get(i);
			if(result.hasAttr("data-asin")) {
				String asin = result.attr("data-asin");
				if(!asins.isEmpty()) {
					asins += "|";
				}
				asins += asin;
			}
		}
		
		JSONObject body = new JSONObject();
		body.put("asins", asins);
		
	    HttpPost request = new HttpPost(System.getProperty("hive.url", "http://hive.example") + "/amazon/clone/task/add");
	    
	    StringEntity entity = new StringEntity(body.toString(), "UTF-8");
	    entity.setContentType("application/json;charset=UTF-8");
	    entity.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
	    request.setHeader("Accept", "application/json");
	    request.setEntity(entity);
	    
	    HttpResponse response = null;
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    // Both timeouts are 300000 ms, five minutes.
	    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 300000);
	    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 300000);
	    try {
	    	StringBuilder sb = new StringBuilder();
	        response = httpClient.execute(request);
	            
	        InputStream in = response.getEntity().getContent();         
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
	        
	        System.out.println(sb.toString());
	                
	    }catch(ClientProtocolException e) {
	    	e.printStackTrace();
	    }catch(IOException e) {
	    	e.printStackTrace();
	    	// The hive couldn't be reached: the page is read and posted again after 10 minutes.
	    	System.out.println("ERROR: Post task, try to sleep");
	    	sleep(10 * 60);
	    	addPage(url);
	    }finally {
	    	httpClient.getConnectionManager().shutdown();
	    }
	}
	
	private static void sleep() {
		try {
			Thread.sleep(1 * 1000);
		}catch(Exception e) {
		}
	}
	
	private static void sleep(int second) {
		try {
			// Seconds times 1000 gives milliseconds; interruption is ignored.
			Thread.sleep(1 * 1000 * second);
		}catch(Exception e) {
		}
	}
	
}
