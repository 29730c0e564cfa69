package com.midadex.ui;

import com.midadex.navigation.ENEConnection;
import com.midadex.navigation.ENEException;
import com.midadex.navigation.ENEQuery;
import com.midadex.navigation.ENEQueryException;
import com.util.http.QueryHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A record query built from a URL query string, with the parameter handlers that act on it
 * before it runs. process() collects the results in a ConsolidatedQueryResult, whose result 0
 * is the record query's.
 */
public class AdvancedENEQuery {

	private QueryHandler params;
	private ENEQuery query;
	private ENEConnection connection;
	private List<ParamHandler> handlers = new ArrayList<ParamHandler>();

	/**
	 * @throws ENEException if the query string cannot be read as a record query
	 */
	public AdvancedENEQuery(String queryString, ENEConnection connection) throws ENEException {
		this.params = new QueryHandler(queryString, "UTF-8");
		this.query = new ENEQuery(queryString, "UTF-8");
		this.connection = connection;
	}

	/**
	 * Records come back through the bulk iterators when the result holds more than
	 * threshold records; 0 always returns them that way.
	 */
	public void setBulkThreshold(int threshold) {
		query.setBulkThreshold(threshold);
	}

	/**
	 * @param props the property names to return, separated by "||"
	 */
	public void setReturnProps(String props) {
		query.setSelection(props.split("\\|\\|"));
	}

	public void addParamHandler(ParamHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Runs each parameter handler, then the record query.
	 */
	public ConsolidatedQueryResult process() throws ENEQueryException {
		ConsolidatedQueryResult cqr = new ConsolidatedQueryResult();
		// Row 0 is kept for the record query's result, which comes after the handlers have run
		cqr.addResult(null, query);
		try {
			Iterator<ParamHandler> i = handlers.iterator();
			while (i.hasNext()) {
				i.next().handle(params, query, cqr, connection);
			}
		} catch (ENEQueryException e) {
			throw e;
		} catch (ENEException e) {
			throw new ENEQueryException(e.getMessage());
		}
		cqr.get(0).put("RESULT", connection.query(query));
		return cqr;
	}
}
