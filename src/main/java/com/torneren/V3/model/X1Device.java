/*
 * Holds one device's connection details and settings as a plain mutable object: identity and Wi-Fi
 * credentials, recording, photo and sound options, storage figures, feature support flags and
 * product identifiers. Fields are read and written through getter and setter pairs that touch the
 * field directly, with no checks, range limits or derived values, so callers must supply codes
 * that fit the meanings noted beside each field. Most settings are int codes, and the switch
 * fields use 0 and 1 for off and on. Fields without an initializer start at Java's defaults, 0 for
 * numbers and null for strings, while others carry their own starting values. toString reports a
 * fixed subset of the fields.
 */
package com.torneren.V3.model;

/**
 * 设备信息
 */

public class X1Device {
    /**
     * The one-argument constructor sets this to an empty string; the no-argument constructor
     * leaves it null until setUid runs.
     */
    private String uid;            //UID
    /**
     * Has no initializer and neither constructor sets it, so it stays null until setPassword is
     * called.
     */
    private String password;        //登陆密码
    private String wifi_ssid;        //WIFI-SSID
    /**
     * The one-argument constructor stores an empty string here rather than leaving it null.
     */
    private String wifiPsd;        //WIFI密码
    /**
     * As a plain int it reads 0 until setSid is called, and nothing here tells a stored 0 apart
     * from an unset sid.
     */
    private int sid;
    private String ip;

    /**
     * Field initializers like this one run before either constructor body, so both constructors
     * start from the same setting values.
     */
    private int record_quality = 0;        //视频质量 0:HD, 1:standard, 2:VGA
    private int record_duration = 0;    //视频时间 0:1min, 1:2min, 2:3min, 3:5min
    private int photo_quality = 2;        //图片质量 0:5M，1:3M， 2:VGA
    private int white_balance = 0;        //白平衡 0:auto, 1:cloudy, 2:sunny, 3:fluorescent, 4:home
    private int exposure = 3;            //曝光值 -2~+2, 越大越亮
    private int boot_record = 1;        //开机录像 0:OFF, 1:ON
    private int mute = 0;                //声音开关
    private int record_sound = 0;        //录像声音开关 0:OFF, 1:ON
    private int language = 0;            //语言 0:简体中文，1:英语
    private int watermark = 1;            //水印 0:OFF, 1:ON
    private int record_switch = 0;        //录像开关 0:OFF, 1:ON
    private int short_record_swith = 0;    //短片录制 0:OFF, 1:ON
    /**
     * Starts at 1, so an instance counts as the first listed machine type until setDev_type
     * changes it.
     */
    private int dev_type = 1;            //机器类型(1:x1-3G， 2:x1-wifi， 3:x3)
    private String firmware_version;    //固件版本号
    private int only_gsensor_startup = 0;    //仅Gsensor开机
    /**
     * Unlike most string fields here, this one starts as an empty string rather than null,
     * whichever constructor is used; wifi_ap_passwd beside it still starts null.
     */
    private String wifi_ap_ssid = "";        //WIFI名称
    private String wifi_ap_passwd;        //WIFI密码
    private int measure_unit = 0;        //测速单位
    private int sound_vol = 0;            //声音大小

    /**
     * remain and total are longs, so capacities past the int limit fit; for example 8,000,000,000
     * is stored intact, while as an int it would overflow to a wrong value.
     */
    private long remain = 0;                //空闲空间
    /**
     * Nothing ties total to remain, so this class does not keep remain at or below total; each is
     * stored as its setter receives it.
     */
    private long total = 0;                    //容量大小
    /**
     * warnSize and wonSize start at 0 and are never compared with remain or total inside this
     * class.
     */
    private long warnSize;                //警告容量
    private long wonSize;                //回环容量
    /**
     * Holds whatever code setTake_photo last stored; this class does not reset it between shots.
     */
    private int take_photo = 0;            //拍照结果
    /**
     * debug_mode and shutdown_mode have no initializer, so both read 0 until set.
     */
    private int debug_mode;
    private int shutdown_mode;

    private int slowgraphy = 0;            //慢动作
    private int record_delayp = 0;        //延时摄影
    private int slow_record_mode = 0;        //慢动作录像帧率
    private int photo_timetakephotos = 0;    //间隔拍照
    private int photo_automatictakephotos = 0;///自动拍照间隔时间

    private int led_freq = 0;            //灯频
    private int led_on_off = 0;            //led灯 0:OFF, 1:ON
    private int screen_sleep = 0;        //屏幕待机
    private int image_rotation = 0;        //图像翻转0:OFF 1:ON
    private int capture_notion = 0;        //抓拍模式 0:OFF 1:ON(主要用于停车监控模式)
    private int auto_shutdown = 0;        //自动关机
    private int shotRecord = 0;            //瞬间录像
    /**
     * curRecordTime and videoTime are stored separately, with no unit given in this class and no
     * rule kept between them.
     */
    private int curRecordTime = 0;        //当前录像文件时间
    private int videoTime = 0;            //文件(设备端仓库)总时间
    private int smart_detect;            //停车守卫(智能检测)0:OFF 1:ON(主要用于停车监控模式)
    /**
     * Starts at 3, unlike the neighbouring sensitivity field, which starts at 0.
     */
    private int impact_sensitivity = 3;    //碰撞巡航灵敏度
    private int frontcar_crash_sensitivity = 0;//前车碰撞灵敏度
    /**
     * Starts at 1 while support_obd further down starts at 0; the two have separate setters and
     * are not kept in step.
     */
    private int have_obd = 1;            //OBD开关
    private int support_gps = 0;        //GPS开关
    private int support_edog = 0;        //电子狗开关
    private int support_gui = 0;        //GUI开关
    /**
     * support_wifi and support_mobile start at 1; the other support flags in this block start at
     * 0.
     */
    private int support_wifi = 1;        //WIFI开关
    private int support_mobile = 1;        //流量开关
    private int support_wifi_connect = 0;    //WIFI直连
    private int support_low_voltage = 0;    //低电压检查开关
    /**
     * Starts at 1 rather than 0, so a fresh instance already reports a config version before any
     * setter runs.
     */
    private int config_version = 1;        //配置文件版本号
    /**
     * Starts at -1, outside the 0 and 1 codes of the switch fields, so a -1 from the getter shows
     * no other value has been stored.
     */
    private int gps_tips_mode = -1;        //驾驶提醒mode
    /**
     * Kept apart from gsp_data_version further down; each has its own accessors, and writing one
     * leaves the other unchanged.
     */
    private int gps_data_version;
    /**
     * Starts at -1 like gps_tips_mode, so a stored card state of 0 can be told apart from the
     * starting value.
     */
    private int tfcard_state = -1;        //SD卡状态
    /**
     * buildTime, manufacturer, otaVersion and impact_value start null under either constructor, so
     * callers must handle null before using them.
     */
    private String buildTime;            //编译时间
    private String manufacturer;        //生产商
    private String otaVersion;
    private String impact_value;

    /**
     * The four product strings start null and are filled only through their setters.
     */
    private String product_sn;
    private String product_vsn;
    private String product_wifimac;
    private String product_cpuid;

    /**
     * support_obd, support_backcamera, have_backcamera and support_adas start at 0;
     * support_backcamera and have_backcamera are independent fields, so one can be 1 while the
     * other is 0.
     */
    private int support_obd;//是否支持obd
    private int support_backcamera;//是否支持后摄像头
    private int have_backcamera;
    private int support_adas;//是否支持adas

    /**
     * Each ADAS field starts at 0 and is stored as given, with no range checked on sensitivity or
     * speed.
     */
    private int adas_fcw_switch;
    private int adas_fcw_sensitivity;
    private int adas_fcw_speed;
    private int adas_ldw_switch;
    private int adas_ldw_sensitivity;

    /**
     * Null until setObd_version is called.
     */
    private String obd_version;
    private int startup_voice;
    /**
     * obd_low_voltage and obd_winter_low_voltage are separate ints with no unit stated in this
     * class.
     */
    private int obd_low_voltage;
    private int obd_winter_low_voltage;
    private int adas_tips_mode;
    /**
     * No bounds are enforced, so a value outside 0 to 100 is stored as given.
     */
    private int battery_percent;
    /**
     * Separate from the auto_shutdown field above; setting one does not change the other.
     */
    private int auto_shutdown_time;
    /*录像清晰度*/
    private int record_quality_bitmap;
    /**
     * The three preview fields start at 0 and are not checked against each other.
     */
    private int net_preview_quality;
    private int net_preview_bitrate;
    private int net_preview_frame;
    private int park_timelapse;
    private int battery_power_time;
    /**
     * Independent of gps_data_version above, with its own getter and setter.
     */
    private int gsp_data_version;
    /*语言*/
    private int lang_bitmap;
    /**
     * Both tone switches start at 0 and are set only through their setters.
     */
    private int switch_keytone;//开机按键声
    private int switch_takephoto_tone;//拍照快门声
    private int wifi_boot_connect_mode;//开机wifi自动连接模式
    private int support_battery;//是否有移动电源

    /**
     * Starts at 0; this class does not tie it to support_battery, so it can read 1 even when
     * support_battery reads 0.
     */
    private int batter_charging;//移动电源是否在充电（充电:1，未充电:0）

    /**
     * Separate from led_freq above; each has its own accessors.
     */
    private int light_freq;
    private int motion_detect;
    /**
     * Plain int with no unit stated here; it starts at 0.
     */
    private int p2p_wait_time;
    private int rear_view_mirror;
    private int time_format;

    /*语言*/
    private int voice_lang_bitmap;
    /**
     * Held separately from voice_lang_bitmap, and this class does not check that the chosen value
     * appears in that bitmap.
     */
    private int voice_lang;
    private int take_photo_mode;//拍照模式
    private int motion_take_photo_mode;//移动侦测拍照模式
    /**
     * Starts at 0, which the note marks as the hardware case.
     */
    private int wifi_type;//0硬件wifi,1软件热点wifi
    /**
     * Stored as an int code and starts at 0.
     */
    private int wifi_channel;//1s,7s,60s

    /**
     * Null until setToken runs, and toString leaves it out.
     */
    private String token;

    /**
     * Leaves uid, wifi_ssid, wifiPsd and firmware_version null, unlike the one-argument
     * constructor, so code reading them must handle null for instances built here.
     */
    public X1Device() {
    }

    /**
     * Passes empty strings for the Wi-Fi password and firmware version, so an instance built from
     * just an SSID has non-null uid, wifiPsd and firmware_version; the SSID itself is stored as
     * given, null included.
     */
    public X1Device(String wifi_ssid) {
        this(wifi_ssid, "", "");
    }

    /**
     * Private, so only the one-argument constructor reaches it; the field initializers have
     * already run, and the body only overwrites these four fields.
     */
    private X1Device(String wifi_ssid, String wifiPsd, String firmware_version) {
        this.wifi_ssid = wifi_ssid;
        this.wifiPsd = wifiPsd;
        this.firmware_version = firmware_version;
        // Gives uid an empty value instead of null; password is not touched here and stays null.
        uid = "";
    }

    public String getWifi_ssid() {
        return wifi_ssid;
    }

    public void setWifi_ssid(String wifi_ssid) {
        this.wifi_ssid = wifi_ssid;
    }

    public String getWifiPsd() {
        return wifiPsd;
    }

    public void setWifiPsd(String wifiPsd) {
        this.wifiPsd = wifiPsd;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Stores the argument as given, null or empty included, with no trimming.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSid() {
        return sid;
    }

    /**
     * Any int is accepted, negative values included.
     */
    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns the last stored result code, or 0 if none was stored.
     */
    public int getTake_photo() {
        return take_photo;
    }

    public void setTake_photo(int take_photo) {
        this.take_photo = take_photo;
    }

    public int getObd_low_voltage() {
        return obd_low_voltage;
    }

    public void setObd_low_voltage(int obd_low_voltage) {
        this.obd_low_voltage = obd_low_voltage;
    }

    public int getObd_winter_low_voltage() {
        return obd_winter_low_voltage;
    }

    public void setObd_winter_low_voltage(int obd_winter_low_voltage) {
        this.obd_winter_low_voltage = obd_winter_low_voltage;
    }

    /**
     * Returns -1 until setTfcard_state stores another value.
     */
    public int getTfcard_state() {
        return tfcard_state;
    }

    public void setTfcard_state(int tfcard_state) {
        this.tfcard_state = tfcard_state;
    }

    /**
     * Reads a field declared further down; Java lets methods use instance fields declared later in
     * the class body.
     */
    public int getWifi_connect_mode() {
        return wifi_connect_mode;
    }

    public void setWifi_connect_mode(int wifi_connect_mode) {
        this.wifi_connect_mode = wifi_connect_mode;
    }

    public int getOnly_gsensor_startup() {
        return only_gsensor_startup;
    }

    public void setOnly_gsensor_startup(int only_gsensor_startup) {
        this.only_gsensor_startup = only_gsensor_startup;
    }

    public String getWifi_ap_ssid() {
        return wifi_ap_ssid;
    }

    public void setWifi_ap_ssid(String wifi_ap_ssid) {
        this.wifi_ap_ssid = wifi_ap_ssid;
    }

    public String getWifi_ap_passwd() {
        return wifi_ap_passwd;
    }

    public void setWifi_ap_passwd(String wifi_ap_passwd) {
        this.wifi_ap_passwd = wifi_ap_passwd;
    }

    public int getMeasure_unit() {
        return measure_unit;
    }

    public void setMeasure_unit(int measure_unit) {
        this.measure_unit = measure_unit;
    }

    /**
     * Like the Wi-Fi connect mode accessors, this reads a field declared below its accessors.
     */
    public int getWakeup_val() {
        return wakeup_val;
    }

    public void setWakeup_val(int wakeup_val) {
        this.wakeup_val = wakeup_val;
    }

    /**
     * Declared after the methods that use it; its place in the body does not change its start
     * value, which is 0.
     */
    private int wifi_connect_mode;//WIFI直连模式：0关机，1开机
    /**
     * No initializer, so it reads 0 until setWakeup_val runs.
     */
    private int wakeup_val;

    /**
     * Starts at 0 and is stored as given, with no volume limit checked.
     */
    public int getSound_vol() {
        return sound_vol;
    }

    public void setSound_vol(int sound_vol) {
        this.sound_vol = sound_vol;
    }

    public int getDebug_mode() {
        return debug_mode;
    }

    public void setDebug_mode(int debug_mode) {
        this.debug_mode = debug_mode;
    }

    public int getShutdown_mode() {
        return shutdown_mode;
    }

    public void setShutdown_mode(int shutdown_mode) {
        this.shutdown_mode = shutdown_mode;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    /**
     * Returns 3 until a setter stores another value.
     */
    public int getImpact_sensitivity() {
        return impact_sensitivity;
    }

    public void setImpact_sensitivity(int impact_sensitivity) {
        this.impact_sensitivity = impact_sensitivity;
    }

    public int getFrontcar_crash_sensitivity() {
        return frontcar_crash_sensitivity;
    }

    public void setFrontcar_crash_sensitivity(int frontcar_crash_sensitivity) {
        this.frontcar_crash_sensitivity = frontcar_crash_sensitivity;
    }

    public int getSmart_detect() {
        return smart_detect;
    }

    public void setSmart_detect(int smart_detect) {
        this.smart_detect = smart_detect;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public int getCurRecordTime() {
        return curRecordTime;
    }

    public void setCurRecordTime(int curRecordTime) {
        this.curRecordTime = curRecordTime;
    }

    public int getShotRecord() {
        return shotRecord;
    }

    public void setShotRecord(int shotRecord) {
        this.shotRecord = shotRecord;
    }

    public int getCapture_notion() {
        return capture_notion;
    }

    public void setCapture_notion(int capture_notion) {
        this.capture_notion = capture_notion;
    }

    public int getImage_rotation() {
        return image_rotation;
    }

    public void setImage_rotation(int image_rotation) {
        this.image_rotation = image_rotation;
    }

    public int getScreen_sleep() {
        return screen_sleep;
    }

    public void setScreen_sleep(int screen_sleep) {
        this.screen_sleep = screen_sleep;
    }

    /**
     * Returns the stored int unchanged, 0 until set.
     */
    public int getLed_freq() {
        return led_freq;
    }

    public void setLed_freq(int led_freq) {
        this.led_freq = led_freq;
    }

    public int getLed_on_off() {
        return led_on_off;
    }

    public void setLed_on_off(int led_on_off) {
        this.led_on_off = led_on_off;
    }

    /**
     * The interval photo fields start at 0 and their setters accept any int.
     */
    public int getPhoto_timetakephotos() {
        return photo_timetakephotos;
    }

    public void setPhoto_timetakephotos(int photo_timetakephotos) {
        this.photo_timetakephotos = photo_timetakephotos;
    }

    public int getPhoto_automatictakephotos() {
        return photo_automatictakephotos;
    }

    public void setPhoto_automatictakephotos(int photo_automatictakephotos) {
        this.photo_automatictakephotos = photo_automatictakephotos;
    }

    public int getSlow_record_mode() {
        return slow_record_mode;
    }

    public void setSlow_record_mode(int slow_record_mode) {
        this.slow_record_mode = slow_record_mode;
    }

    public int getRecord_delayp() {
        return record_delayp;
    }

    public void setRecord_delayp(int record_delayp) {
        this.record_delayp = record_delayp;
    }

    public int getSlowgraphy() {
        return slowgraphy;
    }

    public void setSlowgraphy(int slowgraphy) {
        this.slowgraphy = slowgraphy;
    }

    /**
     * The value comes back exactly as stored; no unit conversion is done here.
     */
    public long getRemain() {
        return remain;
    }

    public void setRemain(long remain) {
        this.remain = remain;
    }

    /**
     * The matching setter sits further down, after the warnSize and wonSize accessors.
     */
    public long getTotal() {
        return total;
    }

    public long getWarnSize() {
        return warnSize;
    }

    public void setWarnSize(long warnSize) {
        this.warnSize = warnSize;
    }

    public long getWonSize() {
        return wonSize;
    }

    public void setWonSize(long wonSize) {
        this.wonSize = wonSize;
    }

    /**
     * Stores the capacity as given; remain is not adjusted, so callers updating both must call
     * setRemain as well.
     */
    public void setTotal(long total) {
        this.total = total;
    }

    public int getRecord_quality() {
        return record_quality;
    }

    public void setRecord_quality(int record_quality) {
        this.record_quality = record_quality;
    }

    public int getRecord_duration() {
        return record_duration;
    }

    public void setRecord_duration(int record_duration) {
        this.record_duration = record_duration;
    }

    /**
     * Returns 2 until setPhoto_quality stores another code.
     */
    public int getPhoto_quality() {
        return photo_quality;
    }

    public void setPhoto_quality(int photo_quality) {
        this.photo_quality = photo_quality;
    }

    public int getWhite_balance() {
        return white_balance;
    }

    public void setWhite_balance(int white_balance) {
        this.white_balance = white_balance;
    }

    public int getExposure() {
        return exposure;
    }

    /**
     * Accepts any int, negative ones included, with no range check.
     */
    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getBoot_record() {
        return boot_record;
    }

    public void setBoot_record(int boot_record) {
        this.boot_record = boot_record;
    }

    public int getRecord_sound() {
        return record_sound;
    }

    public void setRecord_sound(int record_sound) {
        this.record_sound = record_sound;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getWatermark() {
        return watermark;
    }

    public void setWatermark(int watermark) {
        this.watermark = watermark;
    }

    public int getRecord_switch() {
        return record_switch;
    }

    public void setRecord_switch(int record_switch) {
        this.record_switch = record_switch;
    }

    /**
     * Returns 1 until setDev_type stores another value.
     */
    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    /**
     * Null for instances from the no-argument constructor, empty for the one-argument constructor,
     * until set.
     */
    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public int getShort_record_swith() {
        return short_record_swith;
    }

    public void setShort_record_swith(int short_record_swith) {
        this.short_record_swith = short_record_swith;
    }

    /**
     * Null until setProduct_sn is called.
     */
    public String getProduct_sn() {
        return product_sn;
    }

    public void setProduct_sn(String product_sn) {
        this.product_sn = product_sn;
    }

    public String getProduct_vsn() {
        return product_vsn;
    }

    public void setProduct_vsn(String product_vsn) {
        this.product_vsn = product_vsn;
    }

    public String getProduct_wifimac() {
        return product_wifimac;
    }

    public void setProduct_wifimac(String product_wifimac) {
        this.product_wifimac = product_wifimac;
    }

    public String getProduct_cpuid() {
        return product_cpuid;
    }

    public void setProduct_cpuid(String product_cpuid) {
        this.product_cpuid = product_cpuid;
    }

    public int getSupport_obd() {
        return support_obd;
    }

    public void setSupport_obd(int support_obd) {
        this.support_obd = support_obd;
    }

    public int getSupport_backcamera() {
        return support_backcamera;
    }

    public void setSupport_backcamera(int support_backcamera) {
        this.support_backcamera = support_backcamera;
    }

    public int getHave_backcamera() {
        return have_backcamera;
    }

    public void setHave_backcamera(int have_backcamera) {
        this.have_backcamera = have_backcamera;
    }

    public int getSupport_adas() {
        return support_adas;
    }

    public void setSupport_adas(int support_adas) {
        this.support_adas = support_adas;
    }

    /**
     * Returns 1 by default, independent of getSupport_obd.
     */
    public int getHave_obd() {
        return have_obd;
    }

    public void setHave_obd(int have_obd) {
        this.have_obd = have_obd;
    }

    public int getSupport_battery() {
        return support_battery;
    }

    public void setSupport_battery(int support_battery) {
        this.support_battery = support_battery;
    }

    public int getBattery_percent() {
        return battery_percent;
    }

    public void setBattery_percent(int battery_percent) {
        this.battery_percent = battery_percent;
    }

    public int getConfig_version() {
        return config_version;
    }

    public void setConfig_version(int config_version) {
        this.config_version = config_version;
    }

    public int getAdas_fcw_switch() {
        return adas_fcw_switch;
    }

    public void setAdas_fcw_switch(int adas_fcw_switch) {
        this.adas_fcw_switch = adas_fcw_switch;
    }

    public int getAdas_fcw_sensitivity() {
        return adas_fcw_sensitivity;
    }

    public void setAdas_fcw_sensitivity(int adas_fcw_sensitivity) {
        this.adas_fcw_sensitivity = adas_fcw_sensitivity;
    }

    public int getAdas_fcw_speed() {
        return adas_fcw_speed;
    }

    public void setAdas_fcw_speed(int adas_fcw_speed) {
        this.adas_fcw_speed = adas_fcw_speed;
    }

    public int getAdas_ldw_switch() {
        return adas_ldw_switch;
    }

    public void setAdas_ldw_switch(int adas_ldw_switch) {
        this.adas_ldw_switch = adas_ldw_switch;
    }

    public int getAdas_ldw_sensitivity() {
        return adas_ldw_sensitivity;
    }

    public void setAdas_ldw_sensitivity(int adas_ldw_sensitivity) {
        this.adas_ldw_sensitivity = adas_ldw_sensitivity;
    }

    public int getAdas_tips_mode() {
        return adas_tips_mode;
    }

    public void setAdas_tips_mode(int adas_tips_mode) {
        this.adas_tips_mode = adas_tips_mode;
    }

    public int getGps_data_version() {
        return gps_data_version;
    }

    public void setGps_data_version(int gps_data_version) {
        this.gps_data_version = gps_data_version;
    }

    /**
     * Returns -1 until a setter stores another mode.
     */
    public int getGps_tips_mode() {
        return gps_tips_mode;
    }

    public void setGps_tips_mode(int gps_tips_mode) {
        this.gps_tips_mode = gps_tips_mode;
    }

    public int getSupport_gps() {
        return support_gps;
    }

    public void setSupport_gps(int support_gps) {
        this.support_gps = support_gps;
    }

    public int getSupport_edog() {
        return support_edog;
    }

    public void setSupport_edog(int support_edog) {
        this.support_edog = support_edog;
    }

    public int getSupport_gui() {
        return support_gui;
    }

    public void setSupport_gui(int support_gui) {
        this.support_gui = support_gui;
    }

    public String getObd_version() {
        return obd_version;
    }

    public void setObd_version(String obd_version) {
        this.obd_version = obd_version;
    }

    public int getStartup_voice() {
        return startup_voice;
    }

    public void setStartup_voice(int startup_voice) {
        this.startup_voice = startup_voice;
    }

    public int getNet_preview_quality() {
        return net_preview_quality;
    }

    public void setNet_preview_quality(int net_preview_quality) {
        this.net_preview_quality = net_preview_quality;
    }

    public int getAuto_shutdown() {
        return auto_shutdown;
    }

    public void setAuto_shutdown(int auto_shutdown) {
        this.auto_shutdown = auto_shutdown;
    }

    public int getBatter_charging() {
        return batter_charging;
    }

    public void setBatter_charging(int batter_charging) {
        this.batter_charging = batter_charging;
    }

    /**
     * Returns the whole int; no bit tests are done in this class, so callers decode it themselves.
     */
    public int getRecord_quality_bitmap() {
        return record_quality_bitmap;
    }

    public void setRecord_quality_bitmap(int record_quality_bitmap) {
        this.record_quality_bitmap = record_quality_bitmap;
    }

    /**
     * Like the record quality bitmap, the int is returned whole with no decoding here.
     */
    public int getLang_bitmap() {
        return lang_bitmap;
    }

    public void setLang_bitmap(int lang_bitmap) {
        this.lang_bitmap = lang_bitmap;
    }

    public int getVoice_lang_bitmap() {
        return voice_lang_bitmap;
    }

    public void setVoice_lang_bitmap(int voice_lang_bitmap) {
        this.voice_lang_bitmap = voice_lang_bitmap;
    }

    public int getVoice_lang() {
        return voice_lang;
    }

    public void setVoice_lang(int voice_lang) {
        this.voice_lang = voice_lang;
    }

    public int getTake_photo_mode() {
        return take_photo_mode;
    }

    public void setTake_photo_mode(int take_photo_mode) {
        this.take_photo_mode = take_photo_mode;
    }

    public int getMotion_take_photo_mode() {
        return motion_take_photo_mode;
    }

    public void setMotion_take_photo_mode(int motion_take_photo_mode) {
        this.motion_take_photo_mode = motion_take_photo_mode;
    }

    /**
     * Returns 1 by default, unlike most other support flags.
     */
    public int getSupport_wifi() {
        return support_wifi;
    }

    public void setSupport_wifi(int support_wifi) {
        this.support_wifi = support_wifi;
    }

    public int getSupport_mobile() {
        return support_mobile;
    }

    public void setSupport_mobile(int support_mobile) {
        this.support_mobile = support_mobile;
    }

    public int getSwitch_keytone() {
        return switch_keytone;
    }

    public void setSwitch_keytone(int switch_keytone) {
        this.switch_keytone = switch_keytone;
    }

    public int getSwitch_takephoto_tone() {
        return switch_takephoto_tone;
    }

    public void setSwitch_takephoto_tone(int switch_takephoto_tone) {
        this.switch_takephoto_tone = switch_takephoto_tone;
    }

    public int getSupport_wifi_connect() {
        return support_wifi_connect;
    }

    public void setSupport_wifi_connect(int support_wifi_connect) {
        this.support_wifi_connect = support_wifi_connect;
    }

    public int getWifi_type() {
        return wifi_type;
    }

    public void setWifi_type(int wifi_type) {
        this.wifi_type = wifi_type;
    }

    /**
     * Returned as the stored int code, 0 until set.
     */
    public int getWifi_channel() {
        return wifi_channel;
    }

    public void setWifi_channel(int wifi_channel) {
        this.wifi_channel = wifi_channel;
    }

    public int getSupport_low_voltage() {
        return support_low_voltage;
    }

    public void setSupport_low_voltage(int support_low_voltage) {
        this.support_low_voltage = support_low_voltage;
    }

    public int getNet_preview_bitrate() {
        return net_preview_bitrate;
    }

    public void setNet_preview_bitrate(int net_preview_bitrate) {
        this.net_preview_bitrate = net_preview_bitrate;
    }

    public int getNet_preview_frame() {
        return net_preview_frame;
    }

    public void setNet_preview_frame(int net_preview_frame) {
        this.net_preview_frame = net_preview_frame;
    }

    public int getPark_timelapse() {
        return park_timelapse;
    }

    public void setPark_timelapse(int park_timelapse) {
        this.park_timelapse = park_timelapse;
    }

    public int getBattery_power_time() {
        return battery_power_time;
    }

    public void setBattery_power_time(int battery_power_time) {
        this.battery_power_time = battery_power_time;
    }

    /**
     * A string, unlike the int impact_sensitivity, and null until set.
     */
    public String getImpact_value() {
        return impact_value;
    }

    public void setImpact_value(String impact_value) {
        this.impact_value = impact_value;
    }

    public int getWifi_boot_connect_mode() {
        return wifi_boot_connect_mode;
    }

    public void setWifi_boot_connect_mode(int wifi_boot_connect_mode) {
        this.wifi_boot_connect_mode = wifi_boot_connect_mode;
    }

    public int getAuto_shutdown_time() {
        return auto_shutdown_time;
    }

    public void setAuto_shutdown_time(int auto_shutdown_time) {
        this.auto_shutdown_time = auto_shutdown_time;
    }

    /**
     * Reads gsp_data_version only, not gps_data_version.
     */
    public int getGsp_data_version() {
        return gsp_data_version;
    }

    public void setGsp_data_version(int gsp_data_version) {
        this.gsp_data_version = gsp_data_version;
    }

    public int getLight_freq() {
        return light_freq;
    }

    public void setLight_freq(int light_freq) {
        this.light_freq = light_freq;
    }

    public int getMotion_detect() {
        return motion_detect;
    }

    public void setMotion_detect(int motion_detect) {
        this.motion_detect = motion_detect;
    }

    public int getP2p_wait_time() {
        return p2p_wait_time;
    }

    public void setP2p_wait_time(int p2p_wait_time) {
        this.p2p_wait_time = p2p_wait_time;
    }

    public int getRear_view_mirror() {
        return rear_view_mirror;
    }

    public void setRear_view_mirror(int rear_view_mirror) {
        this.rear_view_mirror = rear_view_mirror;
    }

    public int getTime_format() {
        return time_format;
    }

    public void setTime_format(int time_format) {
        this.time_format = time_format;
    }

    /**
     * Returns null until setToken has run.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Builds one string under the label CCDevice, listing uid, wifi_ssid, sid, ip, the recording,
     * photo, white balance, exposure, boot, sound, language, watermark and record switch codes,
     * dev_type and firmware_version. Password, wifiPsd, wifi_ap_passwd, token and the later
     * settings are not included. Null strings print as the text null, so a fresh no-argument
     * instance shows uid=null, while one built from an SSID shows uid= with nothing after it.
     */
    @Override
    public String toString() {
        return "CCDevice [uid=" + uid + ", wifi_ssid=" + wifi_ssid
                + ", sid=" + sid + ", ip=" + ip + ", record_quality=" + record_quality + ", record_duration="
                + record_duration + ", photo_quality=" + photo_quality + ", white_balance=" + white_balance
                + ", exposure=" + exposure + ", boot_record=" + boot_record + ", record_sound=" + record_sound
                + ", language=" + language + ", watermark=" + watermark + ", record_switch=" + record_switch
                + ", dev_type=" + dev_type + ", firmware_version=" + firmware_version + "]";
    }

}
