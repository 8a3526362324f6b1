/*
 * Sets up the shared SAX parser base for RSS feeds, with "rss" as root and each "item" as a
 * record; no element handlers are overridden.
 */
package com.mellerel.Digicamp.dashboard;

import com.mellerel.Digicamp.base.BaseParser;
import com.mellerel.Digicamp.base.IParser;

public class GlobalRSSParser extends BaseParser<GlobalRSSBean>{
	
	public GlobalRSSParser(IParser<GlobalRSSBean> callback) {
		super(callback);
		ROOT_ELEMENT   = "rss";
		RECORD_ELEMENT = "item";
	}
}
