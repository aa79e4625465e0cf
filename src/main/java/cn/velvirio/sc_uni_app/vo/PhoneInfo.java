/*
 * Area of a mobile number prefix from the bundled phone_info table.
 */
package cn.velvirio.sc_uni_app.vo;

public class PhoneInfo {
    private String prefix;
    private String province;
    private String city;
    private String isp;

    public PhoneInfo() {
    }

    public PhoneInfo(String prefix, String province, String city, String isp) {
        this.prefix = prefix;
        this.province = province;
        this.city = city;
        this.isp = isp;
    }

    public String getPrefix() { return prefix; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getIsp() { return isp; }

    /** "province city isp", parts left out when unknown; a city equal to its province is shown once. */
    public String getDetail() {
        StringBuilder sb = new StringBuilder();
        if (province != null) sb.append(province);
        if (city != null && !city.equals(province)) sb.append(sb.length() > 0 ? " " : "").append(city);
        if (isp != null) sb.append(sb.length() > 0 ? " " : "").append(isp);
        return sb.toString();
    }
}
