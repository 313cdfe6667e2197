package com.evvorix.msis.utils;

/**
 * One tracked event. Field names match the map keys used by AppUsageTrackAPI. Each track method
 * there fills only its own group, plus the event_, b_ and g_ fields.
 */
public class AppUsageTrackEvent {

	// screenview
	public String sv_id;
	public String sv_name;
	public String sv_eventid;
	
	// TimingEvent
	public String t_category;
	public Integer t_timing;
	public String t_variable;
	public String t_label;
	public String t_eventid;
	
	// ErrorEvent
	public String se_category;
	public String se_action;
	public String se_label;
	public String se_eventID;
	public String se_isfatal;
	public String se_property;
	
	//E-Comm Extended EventItem
	public String eci_itemid;		//product itemid
	public String eci_eventId;
	
		
	
	public long event_id;
	public String event_type;
	public String event_datetime;
	public long ec_orderId;
	public Double ec_totalValue;
	public String ec_affiliation;
	public String ec_currency;
	
	
	//PageView
	public String pv_url;
	public String pv_eventId;		//event id	
    public String pv_referrer;
    public String pv_title;
    public String pv_viewport_size;    
    
	// Build values
    
    public String b_BOARD;	//Build.BOARD
    public String b_BOOTLOADER;	//Build.BOOTLOADER
    public String b_BRAND;	//Build.BRAND
    public String b_DEVICE;	//Build.DEVICE
    public String b_DISPLAY;	//Build.DISPLAY
    public String b_HARDWARE;	//Build.HARDWARE
    public String b_HOST;	//Build.HOST
    public String b_ID;	//Build.ID
    public String b_MANUFACTURER;	//Build.MANUFACTURER
    public String b_MODEL;	//Build.MODEL
    public long b_TIME;	//Build.TIME 
    public String b_USER;	//Build.USER 
    public String b_PRODUCT;	//Build.PRODUCT
    public String b_SERIAL;	//Build.SERIAL
    public String b_INCREMENTAL;	//Build.VERSION.INCREMENTAL
    public String b_RELEASE;	//Build.VERSION.RELEASE
    public int b_SDK_INT;	//Build.VERSION.SDK_INT
    public String b_CODENAME;	//Build.VERSION.CODENAME
        
    
	//General data for all events
	public String g_protocol_version;
	public String g_data_source;
	public String g_geo_data;
	public String g_screen_data; //(width)x(height) pixels (dpi - dots-per-inch) (xdpi)x(ydpi) dpis
	public String g_installation_id;
   

}
