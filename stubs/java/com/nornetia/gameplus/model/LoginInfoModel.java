// Stand-in for the GamePlus SDK's LoginInfoModel (com.nornetia.gameplus.model): the signed-in account
// that GamePlus.setLoginInfo keeps.
package com.nornetia.gameplus.model;

public class LoginInfoModel {
	private String userid;
	private String ticket;
	private String phone;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
