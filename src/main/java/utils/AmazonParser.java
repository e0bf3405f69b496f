package utils;

import entities.Item;

import main.Main;

import org.json.simple.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import util.Logger;
import util.UserAgent;

public class AmazonParser {

	/**
	 * Shared across calls: raised when a page has no productTitle, reset to 0 when one does.
	 */
	private static int ERROR_COUNT = 0;
	
	public static Item parse(String asin) {
	    Item item = null;
	    try {
	    	item = new Item();
	    	Document doc = Jsoup.connect(System.getProperty("amazon.url", "https://www.amazon.co.jp") + "/dp/" + asin).userAgent(UserAgent.createUserAgent()).get();
			
	    	item.setAsin(asin);
			
	    	// Missing title makes the next line throw, so the catch sees ERROR_COUNT > 0 and
	    	// sleeps.
	    	if(doc.getElementById("productTitle") == null) {
				ERROR_COUNT ++;
			}else {
				ERROR_COUNT = 0;
			}
			item.setTitle(doc.getElementById("productTitle").text());
			
			StringBuilder features = new StringBuilder();
			// feature-bullets, the breadcrumbs container and, without detail_bullets_id,
			// prodDetails are required; if absent the parse returns null.
			Elements liFeatures = doc.getElementById("feature-bullets").getElementsByTag("li");
			for(int i = 0; i < liFeatures.size(); i++) {
				features.append(" - " + liFeatures.get(i).text()).append(System.lineSeparator());  
			}
			
			String descriptionString = null;
			if(doc.getElementById("productDescription") != null) {
				// XUONG_DONG marks line breaks so they survive text() extraction
				String descriptionHtml = doc.getElementById("productDescription").html();
				// jsoup writes tag names in lowercase, so these patterns also catch uppercase tags.
				descriptionHtml = descriptionHtml.replaceAll("<li>", "<li> - ");
				descriptionHtml = descriptionHtml.replaceAll("<br>", "<br>XUONG_DONG");
				descriptionHtml = descriptionHtml.replaceAll("</p>", "</p>XUONG_DONG");
				descriptionHtml = descriptionHtml.replaceAll("</li>", "</li>XUONG_DONG");
				descriptionHtml = descriptionHtml.replaceAll("</h1>", "</li>XUONG_DONG");
				descriptionHtml = descriptionHtml.replaceAll("</h2>", "</li>XUONG_DONG");
				descriptionHtml = descriptionHtml.replaceAll("<h3>", "<h3># ");
				descriptionHtml = descriptionHtml.replaceAll("</h3>", "</li>XUONG_DONG");
				descriptionHtml = descriptionHtml.replaceAll("</h4>", "</li>XUONG_DONG");
				descriptionHtml = descriptionHtml.replaceAll("<h5>", "<h5>## ");
				descriptionHtml = descriptionHtml.replaceAll("</h5>", "</li>XUONG_DONG");
				Document description = Jsoup.parse(descriptionHtml);
				description.getElementsByClass("imageCaption").remove();
				descriptionString = description.text().replaceAll("XUONG_DONG", System.lineSeparator());
			}
			
			if(descriptionString != null) {
				item.setDescription("Thông tin cơ bản: " 
						+ System.lineSeparator() 
						+ features.toString() 
						+ System.lineSeparator() 
						+ "Thông tin chi tiết: " 
						+ System.lineSeparator() 
						+ descriptionString);
			}else {
				item.setDescription("Thông tin cơ bản: " 
						+ System.lineSeparator() 
						+ features.toString());
			}
			
			Elements infoArr = null;
			
			int infoType = 0; //0: detail_bullets_id, 1: prodDetails
			
			if(doc.getElementById("detail_bullets_id") != null) {
				infoArr = doc.getElementById("detail_bullets_id").getElementsByTag("li");
				infoType = 0;
			}else {
				infoArr = doc.getElementById("prodDetails").getElementsByTag("tr");
				infoType = 1;
			}
			
			JSONObject infos = new JSONObject();
			for(int i = 0; i < infoArr.size(); i++) {
				Element element = infoArr.get(i);
				String key = "";
				String value = "";
				if(infoType == 0) {
					key = element.getElementsByTag("b").text();
					// Value is the li text after the bold key, e.g. key "ASIN:" in "ASIN: X1"
					// leaves " X1" before trimming.
					value = element.text().substring(key.length());
				}
				if(infoType == 1) {
					key = element.getElementsByTag("td").get(0).text();
					value = element.getElementsByTag("td").get(1).text();
				}
				key = key.trim();
				value = value.trim();
				
				if("おすすめ度".equals(key)) {
					key = "Đánh giá:";
					String[] splits = value.split(" ");
					try{
						// Needs rating at index 1 and count at index 2; any other shape stores " -
						// ".
						value = splits[1] + "/5 (" + splits[2].replaceAll("件のカスタマーレビュー", "") + " đánh giá)" ;
					}catch(Exception ex) {
						value = " - ";
					}
					infos.put(key, value);
				}
				if(key.indexOf("発送重量") != -1 ) {
					key = "Trọng lượng chuyển phát:";
					infos.put(key, value);
				}
				if(key.indexOf("Amazon.co.jp での取り扱い開始日") != -1) {
					key = "Ngày bán:";
					infos.put(key, value);
				}
				if(key.indexOf("メーカー型番") != -1) {
					key = "Mã hàng:";
					infos.put(key, value);
				}
				if(key.indexOf("商品パッケージの寸法") != -1) {
					key = "Đóng gói:";
					infos.put(key, value);
				}
				if(key.indexOf("ASIN") != -1) {
					infos.put(key, value);
				}
			}
			
			item.setInformationJson(infos.toJSONString());
			
			Elements categories = doc.getElementById("wayfinding-breadcrumbs_container").getElementsByTag("li");
			if(categories.size() > 0) {
				item.setCategory1(categories.get(0).text().trim());
			}
			if(categories.size() > 2) {
				item.setCategory2(categories.get(2).text().trim());
			}
			if(categories.size() > 4) {
				item.setCategory3(categories.get(4).text().trim());
			}
			
			String priceString = null;
			// Tried in this order; the fallback throws when no offer-listing price exists.
			if(doc.getElementById("priceblock_ourprice") != null) {
				priceString = doc.getElementById("priceblock_ourprice").text();
			}else if(doc.getElementById("priceblock_dealprice") != null) {
				priceString = doc.getElementById("priceblock_dealprice").text();
			}else if(doc.getElementById("priceblock_saleprice") != null) {
				priceString = doc.getElementById("priceblock_saleprice").text();
			}else {
				priceString = doc.getElementsByClass("olp-padding-right").get(0).getElementsByClass("a-color-price").get(0).text();
			}
			
			// "-" marks a range; the lower bound is kept, e.g. "￥ 1,200 - ￥ 1,500" gives "1200".
			item.setHasOtherPrice(priceString.indexOf("-") != -1);
			
			item.setPrice(priceString.split("-")[0].replaceAll(" ", "").replaceAll(",", "").replaceAll("￥", ""));
			
			String raw = doc.html();
			// Throws when either marker is missing, so such pages return null.
			raw = raw.substring(raw.indexOf("var data = {"), raw.indexOf("return data;"));
			
			String[] splits = raw.split("\"hiRes\":\"");
			// One null hiRes switches every image to its large URL.
			if(raw.indexOf("\"hiRes\":null") != -1) {
				splits = raw.split("\"large\":\"");
			}
			
			String imageUrls = "";
			// splits[0] is the text before the first match; at most 4 URLs are taken.
			for(int i = 1; i < splits.length; i++) {
				String imageUrl = splits[i].split("\"")[0];
				if(i > 1) {
					imageUrls += "|";
				}
				imageUrls += imageUrl;
				if(i == 4) break;
			}
			
			item.setImageUrls(imageUrls);
			if(imageUrls.isEmpty()) return null;
			return item;
		}catch(Exception e) {
			Logger.log("ERROR: asin = " + asin);
			e.printStackTrace();
			// Only a missing title triggers the sleep; other errors return null at once.
			if(ERROR_COUNT > 0) {
				Logger.log("May be blocked, try to sleep 10 mins. Total done = " + Main.TOTAL_DONE);
				sleep(10 * 60);
			}
			return null;
		}
	}
	
	private static void sleep(int second) {
		try {
			Thread.sleep(1 * 1000 * second);
		}catch(Exception e) {
		}
	}
	
}
