package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * This class represents a gym
 *
 * This item contains the name, address and contact information of that gym.
 */
public class Gym implements Serializable {
	protected Long gymId = 0L;
	protected String address = "";
	protected String address2 = "";
	protected String city = "";
	protected String state = "";
	protected String country = "";
	protected String name = "";
	protected String zip = "";
	protected String phone = "";
	/**
	 * Until the JSON supplies a timestamp, both dates are the epoch.
	 */
	protected DateTime createdAt = new DateTime(0L);
	protected DateTime updatedAt = new DateTime(0L);

	/**
	 * Creates a new Gym with the given JSONObject
	 *
	 * The data be equal to a gym element of the API
	 *
	 * @param jsonGym of a valid gym
	 */
	public Gym(JSONObject jsonGym){
		if(jsonGym.getLong("id") != null){
			this.gymId = jsonGym.getLong("id");
		}
		if(jsonGym.getString("address") != null){
			this.address = jsonGym.getString("address");
		}
		if(jsonGym.getString("address2") != null){
			this.address2 = jsonGym.getString("address2");
		}
		if(jsonGym.getString("city") != null){
			this.city = jsonGym.getString("city");
		}
		if(jsonGym.getString("state") != null){
			this.state = jsonGym.getString("state");
		}
		if(jsonGym.getString("country") != null){
			this.country = jsonGym.getString("country");
		}
		if(jsonGym.getString("name") != null){
			this.name = jsonGym.getString("name");
		}
		if(jsonGym.getString("zip") != null){
			this.zip = jsonGym.getString("zip");
		}
		if(jsonGym.getString("phone") != null){
			this.phone = jsonGym.getString("phone");
		}

		{
			// The API sends seconds; multiplying by 1000 gives Joda milliseconds, so 1500000000
			// becomes 1500000000000.
			if(jsonGym.getLong("created_at") != null){
				Long time = jsonGym.getLong("created_at");
				if(time != null){
					this.createdAt = new DateTime(time * 1000);
				}
			}
		}

		{
			if(jsonGym.getLong("updated_at") != null){
				Long time = jsonGym.getLong("updated_at");
				if(time != null){
					this.updatedAt = new DateTime(time * 1000);
				}
			}
		}
	}

	public Long getGymId(){
		return this.gymId;
	}

	public String getAddress(){
		return this.address;
	}

	public String getAddress2(){
		return  this.address2;
	}

	public String getCity(){
		return this.city;
	}

	public String getState(){
		return this.state;
	}

	public String getCountry(){
		return this.country;
	}

	public String getName(){
		return this.name;
	}

	public String getZip(){
		return this.zip;
	}

	public String getPhone(){
		return this.phone;
	}

	public DateTime getCreatedAt(){
		return this.createdAt;
	}

	public DateTime getUpdatedAt(){
		return this.updatedAt;
	}

	/**
	 * A single line summary of this gym
	 *
	 * @return a summary of name, address, city and state of this gym
	 */
	public String gymSummary(){
		// The name is always followed by a space; each present address part adds ", " after it and
		// state adds none, so "Gym", "1 Main St", "Austin", "TX" gives "Gym 1 Main St, Austin,
		// TX", and with no state the text ends in ", ".
		String summary = this.name + " ";

		if(StringUtils.stringNotNullOrEmpty(this.address)){
			summary += this.address + ", ";
		}
		if(StringUtils.stringNotNullOrEmpty(this.address2)){
			summary += this.address2 + ", ";
		}
		if(StringUtils.stringNotNullOrEmpty(this.city)){
			summary += this.city + ", ";
		}
		if(StringUtils.stringNotNullOrEmpty(this.state)){
			summary += this.state;
		}

		return  summary;
	}
}
