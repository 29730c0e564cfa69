package com.midadex.ui.charts;

import com.midadex.navigation.analytics.AnalyticsQuery;
import com.midadex.navigation.analytics.Expr;
import com.midadex.navigation.analytics.ExprAggregate;
import com.midadex.navigation.analytics.ExprAggregate.ExprAggregateOp;
import com.midadex.navigation.analytics.ExprBinary;
import com.midadex.navigation.analytics.ExprConstant;
import com.midadex.navigation.analytics.ExprFunction;
import com.midadex.navigation.analytics.ExprKey;
import com.midadex.navigation.analytics.FilterCompare;
import com.midadex.navigation.analytics.FilterCompare.FilterCompareOp;
import com.midadex.navigation.analytics.GroupBy;
import com.midadex.navigation.analytics.GroupByList;
import com.midadex.navigation.analytics.OrderBy;
import com.midadex.navigation.analytics.OrderByList;
import com.midadex.navigation.analytics.Select;
import com.midadex.navigation.analytics.SelectList;
import com.midadex.navigation.analytics.Statement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One chart: title, type, pixel size and a single analytics Statement. Most getters read only the
 * first Select.
 */
public class ChartConfig {
  
  /**
   * setLatQuery replaces this whole object, so anything set earlier through the query setters is
   * lost then.
   */
  private Statement query = new Statement();
  private String chartTitle;
  private String chartType;
  private int width = 600;
  private int height = 400;
  /**
   * New configs start in edit mode, so isDone stays false until setEditMode(false).
   */
  private boolean inEditMode = true;
  
  public ChartConfig(String title){
    this.chartTitle = title;
  }
  
  /**
   * Have we exited editing mode and have validly defined query?
   */
  public boolean isDone(){
    if (this.isUsable()){
      return !this.inEditMode;
    }
    return false;
  }
  
  public void setWidth(int newWidth){
    this.width = newWidth;
  }
  
  public void setHeight(int newHeight){
    this.height = newHeight;
  }
  
  public int getWidth(){
    return this.width;
  }
  
  public int getHeight(){
    return this.height;
  }

  /**
   * Have all pieces present and accounted for?
   */
  public boolean isUsable(){
      // Requires a syntactically valid query, a title, a type and at least one group-by.
      if(this.isValidQuery() && this.chartTitle != null && this.chartType != null && this.query.getGroupByList() != null && !this.query.getGroupByList().isEmpty()){
        return true;
      }
    return false;
  }
  
  public void setEditMode(boolean mode){
    this.inEditMode = mode;
  }
  
  public void setChartType(String type){
    this.chartType = type;
  }
  
  /**
   * The chart type to use to display the query results
   */
  public String getChartType(){
    return this.chartType;
  }
  
  /**
   * The rollup function and ExprKey to use to return a metric for the query
   * 
   * @param alias the display name of the selected data aggregation
   * @param aggrFunc the name of the aggregation function
   * @param property the key of the property to aggregate; unused for COUNT
   */
  public void setQuerySelect(String alias, String aggrFunc, String property){
      Expr propExpr = null;
      // aggrFunc must be non-null. COUNT aggregates the constant "1", so property is ignored for
      // it.
      if(aggrFunc.equals("COUNT")){
          propExpr = new ExprConstant("1");
      } else {
          propExpr = new ExprKey(property);
      }
      Map<String, ExprAggregateOp> functionList = new HashMap<String, ExprAggregateOp>();
      functionList.put("ARB",ExprAggregate.ARB);
      functionList.put("COUNT",ExprAggregate.COUNT);
      functionList.put("COUNTDISTINCT",ExprAggregate.COUNTDISTINCT);
      functionList.put("SUM",ExprAggregate.SUM);
      functionList.put("AVG",ExprAggregate.AVG);
      functionList.put("MEDIAN",ExprAggregate.MEDIAN);
      functionList.put("STDDEV",ExprAggregate.STDDEV);
      functionList.put("VARIANCE",ExprAggregate.VARIANCE);
      functionList.put("MIN",ExprAggregate.MIN);
      functionList.put("MAX",ExprAggregate.MAX);
      // Names not in this map give a null op, which is passed into ExprAggregate as is.
      ExprAggregateOp aggrOp = functionList.get(aggrFunc);
      Select querySelect = new Select(alias, new ExprAggregate(aggrOp, propExpr) );
      SelectList sl = new SelectList();
      sl.add(querySelect);
      // Replaces the whole select list, so only one metric is held at a time.
      this.query.setSelectList(sl); 
  }
  
  /**
   * Set the Metric's field name, if the user wants a different display name than
   * the default that is set by the query
   * 
   * @param alias the display name for the results of the query; may be null
   */
  public void setQuerySelectAlias (String alias){
    SelectList sl = this.query.getSelectList();
    if (sl != null && !sl.isEmpty()){
        Select s = (Select)sl.get(0);
        s.setFieldName(alias);
    }
  }
  
  /**
   * The displayName for results of the query; will be result column header
   */
  public String getQuerySelectAlias (){
    SelectList sl = this.query.getSelectList();
    if (sl != null && !sl.isEmpty()){
        Select s = (Select)sl.get(0);
        return s.getFieldName();
    }
    return null;
  }
  
  /**
   * The ExprAggregate and ExprKey that results in one or more metrics to return
   * per record
   */
  public String getQuerySelect(){
    SelectList sl = this.query.getSelectList();
    if (sl != null && !sl.isEmpty()){
        Select s = (Select)sl.get(0);
        return s.toString();
    }
    return null;
  }
  
  /**
   * List of all field names used in the first select of the query
   */
  public List getSelectFields(){
      List selectFields = new ArrayList();
      SelectList sl = this.query.getSelectList();
      if (sl != null && !sl.isEmpty()){
        Expr selExpr = ((Select)sl.get(0)).getExpr();
        // Fields come back depth-first, left to right. For example, SUM(Price) gives ["Price"];
        // COUNT gives [] because its operand is a constant.
        selectFields = this.parseExpr(selExpr).get("Fields");
      }
      return selectFields;
  }
  
  /**
   * Always returns the keys "Fields", "Functions" and "Constants", each possibly empty. A node's
   * operator is listed before those of its subexpressions. Unrecognised expression types give
   * three empty lists.
   */
  private Map<String, List<String>> parseExpr(Expr expr){
      Map<String, List<String>> exprParts = new HashMap<String, List<String>>();
      List<String> fieldList = new ArrayList<String>();
      List<String> funcList = new ArrayList<String>();
      List<String> constList = new ArrayList<String>();
      if (expr instanceof ExprAggregate){
        ExprAggregate aggrExpr = (ExprAggregate) expr;
        funcList.add(aggrExpr.getFunction().toString());
        Map<String, List<String>> subItems = parseExpr(aggrExpr.getExpr());
        funcList.addAll(subItems.get("Functions"));
        fieldList.addAll(subItems.get("Fields"));
        constList.addAll(subItems.get("Constants"));
      } else if (expr instanceof ExprBinary){
        ExprBinary binExpr = (ExprBinary) expr;
        funcList.add(binExpr.getFunction().toString());
        Map<String, List<String>> leftItems = parseExpr(binExpr.getLhs());
        funcList.addAll(leftItems.get("Functions"));
        fieldList.addAll(leftItems.get("Fields"));
        constList.addAll(leftItems.get("Constants"));
        Map<String, List<String>> rightItems = parseExpr(binExpr.getRhs());
        funcList.addAll(rightItems.get("Functions"));
        fieldList.addAll(rightItems.get("Fields"));
        constList.addAll(rightItems.get("Constants"));
      } else if (expr instanceof ExprConstant){
        ExprConstant constExpr = (ExprConstant) expr;
        constList.add(constExpr.getValue());
      } else if (expr instanceof ExprKey){
        ExprKey keyExpr = (ExprKey) expr;
        fieldList.add(keyExpr.getFieldName());
      } else if (expr instanceof ExprFunction){
        ExprFunction funcExpr = (ExprFunction) expr;
        funcList.add(funcExpr.getFunction().toString());
        Map<String, List<String>> subItems = parseExpr(funcExpr.getExpr());
        funcList.addAll(subItems.get("Functions"));
        fieldList.addAll(subItems.get("Fields"));
        constList.addAll(subItems.get("Constants"));        
      }  
    exprParts.put("Fields", fieldList);
    exprParts.put("Functions", funcList);
    exprParts.put("Constants", constList);
    return exprParts;
  }
  
  /**
   * List of functions used in a given query
   */
  public List getSelectFunctions(){
      List funcs = new ArrayList();
      SelectList sl = this.query.getSelectList();
      if (sl != null && !sl.isEmpty()){
      Expr selExpr = ((Select)sl.get(0)).getExpr();
      funcs = this.parseExpr(selExpr).get("Functions");
      }
      return funcs;
  }
  
  /**
   * The name of the select clause that contains the data to use for the values
   * 
   * @param fromExpr the name of an existing select statement
   */
  public void setQueryFrom(String fromExpr){
    // fromExpr must be non-null; surrounding whitespace is trimmed.
    this.query.setFromStatementName(fromExpr.trim());
  }
  
  /**
   * Restrict the data selected with a WHERE clause
   * 
   * @param fieldname the field key
   * @param function the name of the comparison function
   * @param value the value to filter by
   */
  public void setQueryWhere(String fieldname, String function, String value){
    Map<String,FilterCompareOp> functionList = new HashMap<String,FilterCompareOp>();
    functionList.put("EQ",FilterCompare.EQ);
    functionList.put("GT",FilterCompare.GT);
    functionList.put("GTE",FilterCompare.GTE);
    functionList.put("LT",FilterCompare.LT);
    functionList.put("LTE",FilterCompare.LTE);
    functionList.put("IS_NOT_NULL",FilterCompare.IS_NOT_NULL);
    functionList.put("IS_NULL",FilterCompare.IS_NULL);
    functionList.put("DVAL",FilterCompare.DVAL);
    functionList.put("NEQ",FilterCompare.NEQ);
    // Names not in this map give a null op.
    FilterCompareOp op = functionList.get(function);
    FilterCompare whereFilter = new FilterCompare(fieldname, op, value);
    // Only one WHERE filter is held; this replaces any earlier one.
    this.query.setWhereFilter(whereFilter);
  }
  
  /**
   * Add a key by which to group the data.  Resulting metrics will be aggregated
   * over the grouped items
   * 
   * @param key the field usable for grouping
   */
  public void addQueryGroupBy(String key){
    GroupBy gb = new GroupBy(key);
    GroupByList gbl = this.query.getGroupByList();
    // The list is created on the first add.
    if(gbl == null){
      gbl = new GroupByList();
    }
    gbl.add(gb);
    this.query.setGroupByList(gbl);
  }
  
  /**
   * Remove a given groupby dval from the query based on the value set
   * 
   * @param key the dval to be removed if present
   */
  public void removeQueryGroupBy(String key){
    // key must be non-null and is matched exactly against group-by field names.
    GroupByList gbl = this.query.getGroupByList();
    if(gbl != null){
      for(int i = gbl.size() - 1; i>=0; i--){
        if(key.equals(((GroupBy)gbl.get(i)).getFieldName())){
          gbl.remove(i);
        }
      }
    }
  }
  
  /**
   * Remove the groupby list, if one exists, from the internal query
   */
  public void resetQueryGroupBy(){
    this.query.setGroupByList(null);
  }
  
  /**
   * Add whatever orderbys that are necessary to order the query results
   * 
   * @param key the key for the value to sort on
   * @param dir either ASC or DESC, sorts the passed key
   */
  public void addQueryOrderBy(String key, String dir){
    boolean isAscending = false;
    // Only exactly "ASC" sorts ascending. Any other non-null value, such as "asc", sorts
    // descending.
    if(dir.equals("ASC")){
      isAscending = true;
    }
    OrderBy ob = new OrderBy(key, isAscending);
    OrderByList obl = this.query.getOrderByList();
    if(obl == null){
      obl = new OrderByList();
    }
    obl.add(ob);
    this.query.setOrderByList(obl);
  }
  
  /**
   * Remove a given orderby dval from the query based on the value set
   * 
   * @param key the dval to be removed if present
   */
  public void removeQueryOrderBy(String key){
    OrderByList obl = this.query.getOrderByList();
    if(obl != null){
      for(int i = obl.size() - 1; i>=0; i--){
        if(key.equals(((OrderBy)obl.get(i)).getFieldName())){
          obl.remove(i);
        }
      }
    }
  }
  
  /**
   * Remove the orderby list, if one exists, from the internal query
   */
  public void resetQueryOrderBy(){
    this.query.setOrderByList(null);
  }
  
  
  /**
   * The direction of the first orderby listed
   * 
   * @return String ASC/DESC
   */
  public String getOrderByDir(){
    OrderByList obl = this.query.getOrderByList();
    // Reports only the first order-by, and null when there is none.
    if(obl != null && !obl.isEmpty()){
      OrderBy ob = (OrderBy)obl.get(0);
      if(ob.isAscending()){
        return "ASC";
      }
      return "DESC";
    }
    return null;
  }
  
  
  /**
   * Sets the range of rows returned by the query
   * 
   * @param first the first row to return
   * @param last the last row to return
   */
  public void setQueryPage(int first, int last){
    // Passed straight to the Statement with no range checks.
    this.query.setReturnRows(first, last);
  }
  
  /**
   * Removes the PAGE clause from the query by re-parsing it without one
   */
  public void resetQueryPage(){
      // An invalid query gives "" here. The regex removes only the closing PAGE clause, e.g.
      // "PAGE(0,10)", not a name such as PAGES. Re-parsing replaces the Statement object.
      String qry = this.getQueryAsString();
      qry = qry.replaceFirst("PAGE\\(\\d+,\\d+\\)$", "");
      this.setLatQuery(qry);
      
  }
  
  /**
   * The number of pages requested by the query
   * 
   * @return int
   */
  public int getPageSize(){
    return this.query.getPagesRequested();
  }
  
  /**
   * Test if the query is valid
   * 
   * @return boolean
   */
  public boolean isValidQuery(){
      try{
        // This checks syntax only. Title, type and group-by are checked separately in isUsable.
        this.query.validateSyntax();
      } catch (Exception e){
          return false;
      }
    return true;
  }
  
  /**
   * Return any error messages incomplete query
   * 
   * @return String
   */
  public String getErrorMessage(){
      try{
        this.query.validateSyntax();
      } catch (Exception e) {
          // A syntax error is returned on its own. Completeness notes are appended only when
          // syntax passes, e.g. "No Query Parsing Errors, chart needs title, chart needs a type".
          return e.getMessage();
      }
      String msg = "No Query Parsing Errors";
      if(this.chartTitle == null){
          msg += ", chart needs title";
      }
      if(this.chartType == null){
          msg += ", chart needs a type";
      }
      if(this.query.getGroupByList() == null || this.query.getGroupByList().isEmpty()){
          msg += ", chart needs at least an x-axis";              
      }
      return msg;
  }
  
  /**
   * Initialize the query from a string
   * 
   * @return boolean
   */
  public boolean setLatQuery(String queryStr){
      try{
        AnalyticsQuery newQuery = AnalyticsQuery.parseQuery(queryStr);
        // Only the first statement of the parsed string is kept. On any failure the current query
        // stays and false is returned.
        this.query = (Statement)newQuery.get(0);
      } catch (Exception e) {
          return false;
      }
      return true;
  }
  
  /**
   * The query, as a String
   */
  public String getQueryAsString(){
      // Callers get "" rather than the text of an invalid query.
      if(this.isValidQuery()){
          return this.query.toString();
      }
      return "";
  }
  
  /**
   * The display title for the chart
   * 
   * @return String
   */
  public String getChartTitle(){
      return this.chartTitle;
  }
  
  public void setChartTitle(String title){
    this.chartTitle = title;
  }
  
  /**
   * The Statement.name for the query
   * 
   * @param name String
   */
  public void setQueryName(String name){
      this.query.setName(name);
  }
  
  /**
   * The Statement.name for the query
   * @return String, the name of the query
   */
  public String getQueryName(){
      return this.query.getName();
  }
  
  
  /**
   * The list of groupby fields that contain axis data (i.e. x,y,z)
   */
  public List getAxis(){
    List axis = new ArrayList();
    GroupByList gbl = this.query.getGroupByList();
    if(gbl != null){
      Iterator gblIter = gbl.iterator();
      while(gblIter.hasNext()){
        axis.add(((GroupBy)gblIter.next()).getFieldName());
      }
      // A query with no group-by list yields an empty list, not null.
      return(axis);
    }
    return axis;
  }
}
