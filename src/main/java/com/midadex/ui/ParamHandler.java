package com.midadex.ui;

import com.midadex.navigation.ENEConnection;
import com.midadex.navigation.ENEException;
import com.midadex.navigation.ENEQuery;
import com.util.http.QueryHandler;

/**
 * Handles query parameters by acting on an ENE query, collecting results
 * in a ConsolidatedQueryResult.
 */
public interface ParamHandler {

	/**
	 * The parsed parameters, the record query and a shared connection are passed in. An
	 * ENEException goes up to the caller.
	 */
	void handle(QueryHandler params, ENEQuery recordQuery, ConsolidatedQueryResult cqr, ENEConnection conn) throws ENEException;
}
