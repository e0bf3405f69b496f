/*
 * Holds one product's parsed fields, all as strings except one flag, with a plain getter and
 * setter for each and no checks, so every field stays null (false for the flag) until it is set.
 */
package entities;

public class Item {

	private String asin;
	private String title;
	private String description;
	/**
	 * A JSON object stored as text that maps each information label to its value; the test reads
	 * it back with JSONParser as a Map.
	 */
	private String informationJson;
	private String category1;
	private String category2;
	/**
	 * Stays null when a page gives only two category levels, and Main then posts it as null.
	 */
	private String category3;
	/**
	 * Text such as "1200", not a number.
	 */
	private String price;
	private boolean hasOtherPrice;
	/**
	 * Several URLs joined by "|" into one string.
	 */
	private String imageUrls;
	
	public String getAsin() {
		return asin;
	}
	
	public void setAsin(String asin) {
		this.asin = asin;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getInformationJson() {
		return informationJson;
	}
	
	public void setInformationJson(String informationJson) {
		this.informationJson = informationJson;
	}
	
	public String getCategory1() {
		return category1;
	}
	
	public void setCategory1(String category1) {
		this.category1 = category1;
	}
	
	public String getCategory2() {
		return category2;
	}
	
	public void setCategory2(String category2) {
		this.category2 = category2;
	}
	
	public String getCategory3() {
		return category3;
	}
	
	public void setCategory3(String category3) {
		this.category3 = category3;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public boolean isHasOtherPrice() {
		return hasOtherPrice;
	}
	
	public void setHasOtherPrice(boolean hasOtherPrice) {
		this.hasOtherPrice = hasOtherPrice;
	}
	
	public String getImageUrls() {
		return imageUrls;
	}
	
	public void setImageUrls(String imageUrls) {
		this.imageUrls = imageUrls;
	}
	
}
