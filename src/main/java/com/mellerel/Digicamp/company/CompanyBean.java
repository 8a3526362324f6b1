/*
 * Holds a company's id, name, address parts and web address as plain strings, with no checks or
 * formatting; every field is null until its setter runs. The id can be set but has no getter, so
 * nothing can read it back through this class.
 */
package com.mellerel.Digicamp.company;

public class CompanyBean
{
	private String companyId;
	private String name;
	private String addr1;
	private String addr2;
	private String city;
	private String state;
	private String country;
	private String webUrl;

	public void setCompanyId(String companyId)
	{
		this.companyId = companyId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAddr1()
	{
		return addr1;
	}

	public void setAddr1(String addr1)
	{
		this.addr1 = addr1;
	}

	public String getAddr2()
	{
		return addr2;
	}

	public void setAddr2(String addr2)
	{
		this.addr2 = addr2;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getWebUrl()
	{
		return webUrl;
	}

	public void setWebUrl(String webUrl)
	{
		this.webUrl = webUrl;
	}

}
