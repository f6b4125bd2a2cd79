/*
 * Loads a text table and answers typed lookups on its rows. The first line must be a header
 * marker, the second gives the column types and the third the column names, and each later line is
 * parsed by JSONTokener as a JSON array with one value per column. Lines starting with the skip
 * markers, and blocks between the start and end markers, are dropped before parsing. Records are
 * kept as JSONArray objects, and the getters find a column by name, check its type tag, check the
 * row index and read the value. On any failure the getters return the caller's default instead of
 * throwing.
 */
package com.fendezo.tools;

import com.fendezo.utils.ComFunc;
import com.fendezo.utils.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONTokener;

public class TDF {
	
	/**
	 * The same index refers to the same column in m_szFieldsType, in m_szFieldsName and in every
	 * stored record.
	 */
	private Vector<String> m_szFieldsType = new Vector<String>();    /* 字段类型列表 */
	private Vector<String> m_szFieldsName = new Vector<String>();
	private Vector<JSONArray> m_szRecords = new Vector<JSONArray>();
	private String m_sFileName;
	    
    /**
     * @describe 解析字段类型 
     * */
    private Boolean ParseFieldsType(String line)
    {
    	// The list is replaced on each call, and parsing stops at the first unknown type tag, so a
    	// failed call leaves only the tags read before it.
    	m_szFieldsType = new Vector<String>();
        String[] fields = line.split("");
        if( fields == null || fields.length == 0)return false;
        for( int i = 0 ; i <fields.length;i++ )
        {
            String field = fields[i];
            field = ComFunc.RemoveStrBlank(field); //清楚多余的制表符和空格
            if( !field.equalsIgnoreCase("") &&
            	!field.equalsIgnoreCase("") && 
            	!field.equalsIgnoreCase("") &&
            	!field.equalsIgnoreCase("") 
            )
            {
                 return false; //存在无法识别的字段类型
            } 
            m_szFieldsType.add(field);    //加入到字段类型列表
        }      
        return true;
    }
    /**
     * @describe  解析字段名称
     * */
    private Boolean ParseFieldsName(String line)
    {
    	m_szFieldsName = new Vector<String>();
        String[] fields = line.split("");
        if( fields == null || fields.length == 0)return false;
        for( int i = 0 ; i <fields.length;i++ )
        {
            String field = fields[i];
            field = ComFunc.RemoveStrBlank(field); //清楚多余的制表符和空格
            // Empty names are skipped, so this list can end up shorter than the type list; Parse
            // rejects the file when the two counts differ.
            if( field == null || field.length()==0)continue; //忽略空字
            m_szFieldsName.add(field);    //加入到字段列表
        }       
        return true;
    }
    /**
     * @describe  解析 一条记录，并根据类型转换实际数据
     * @note 内部提供错误记录
     * */
   private Boolean ParseRecord(int lineno,String line)
   {
	   if(line.length() == 0) return true;
       try
       {
    	    // The line is wrapped before parsing, so a record line holds only the values; a result
    	    // that is not a JSONArray throws in the cast and is logged with its line number.
    	    String datastr = ""+line+"";
            JSONTokener jsonParser = new JSONTokener(datastr);
            JSONArray record = (JSONArray) jsonParser.nextValue();
            if( record == null ) return false;
            // A record must have exactly one value per declared type, otherwise it is dropped
            // without being logged.
            if( record.length() != m_szFieldsType.size() ) return false;
    	    m_szRecords.add(record);
       }
       catch(Exception ex)
       {        	
            ex.printStackTrace();
            Trace.error(m_sFileName,"",lineno,"",line);
    	    return false;
       }
       return true;
   }    
    /**
     * @describe 读入TDF表格数据
     * @return 是否读取成功
     */
    public Boolean LoadFile(String filename)
    {
    	File file = new File(filename);
    	Boolean result = false;
    	// A missing path or a directory returns false without touching the state of the current
    	// table.
    	if( file != null && file.exists() && file.isFile() )
    	{
    		m_sFileName = filename;
    		try 
    		{    
    			InputStreamReader isr = new InputStreamReader(new FileInputStream(file),"");  
    			BufferedReader reader = new BufferedReader(isr); 
				result =ParseData(reader);
    		} 
    		catch (Exception e) 
    		{
				result = false;
			}   
    	}  
    	
    	return result;  	
    }    
    /**
     * @describe 直接加载字符串
     * @param value表格数据 filename表格名
     * @return 是否解析成功
     */
    public Boolean LoadFromStr(String value,String filename)
    {
    	m_sFileName = filename;
    	BufferedReader reader = new BufferedReader(new  StringReader(value));
        return ParseData(reader);    	
    }
    /**
     * @describe 分析BufferedReader内的数据
     * @return 是否解析成功
     */
    private Boolean ParseData(BufferedReader reader)
    {
        try 
        { 
        	ArrayList<String>  lines =new ArrayList<String>();       	
            // All lines are read into memory first, because Parse needs the three header lines and
            // the record lines by index.
            String line = reader.readLine();    
            while( line != null )
            {
            	lines.add(line);
	            line  = reader.readLine(); 
            }
            reader.close();  
            int size = lines.size();
            String[] linesdata = lines.toArray(new String[size]);
            return  Parse( linesdata );                             
         }  
         catch(Exception ex) 
         {  
        	 return false;
         }
    }
    /**
     * @describe 解析数据
     * 
     */
    private Boolean  Parse(String[] lines)
    {
    	// A file needs at least the header, types and names lines; a file with only those loads
    	// with zero records.
    	if(lines.length < 3 )return false;
    	String line  = lines[0];
        line =ComFunc.RemoveStrBlank(line);
        if( line==null || !line.equalsIgnoreCase("") )
        {
        	Trace.error(m_sFileName,"");
        	return false; //文件头标识错误
        }
            
        line  = lines[1];
        line =ComFunc.RemoveStrBlank(line);
        if( !ParseFieldsType(line) )
        {
        	Trace.error(m_sFileName,"");
        	return false;
        }
        
        line  = lines[2];
        line =ComFunc.RemoveStrBlank(line);
        if( !ParseFieldsName(line) )
        {
        	Trace.error(m_sFileName,"");
        	return false;
        }       
        
        if( m_szFieldsType.size() != m_szFieldsName.size())
        {
        	Trace.error(m_sFileName,"",m_szFieldsType.size(),"",m_szFieldsName.size());
        	return false;
        }
        
        //正式加载数据
        m_szRecords = new Vector<JSONArray>();
        int size = lines.length;
        int lineno = 2;      
        Boolean  ignore = false;
        for( int i = 3 ; i < size ; i++ )
        {
            line  =  lines[i];
            if( line == null || line.length()==0)continue;
            // Outside a block, lines starting with either skip marker are dropped whole.
            if( !ignore && ( line.indexOf("")==0 || line.indexOf("") ==0)  )continue;

            if( line.indexOf("")==0 )ignore = true;
            // A line holding the end marker ends the block, and the text from two characters past
            // the marker's start is kept and parsed as a record.
            int epos = line.indexOf("");
            if( epos != -1 )
            {
                line = line.substring( epos + 2);
                ignore = false;
            }
            if( ignore )continue;
            if( line== null || line.length() <=0 )continue;
            lineno = i + 1;
            // The result is not checked, so a bad record is dropped while loading goes on, and the
            // call still returns true.
            ParseRecord(lineno, line);
        }
        Trace.info("", m_sFileName, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", m_szRecords.size());
        return true;
    }  
    /**<p>
     *@describe列出所有的主键
     *@return 原始key数据
     *<p>
     */
    public Vector<Object> ListKeys()
    {
    	Vector<Object> keys = new Vector<Object>();
    	try
    	{
    		int len = m_szRecords.size();
    		for( int i = 0 ; i < len ; i++ )
    		{
    			JSONArray record = m_szRecords.get(i);
    			// Keys are taken from the first column; if a read throws, the keys gathered so far
    			// are returned.
    			keys.add(record.get(0));
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	} 
    	
    	return keys;
    }
    /**<p>
     *@describe寻找key主键的索引值
     *@return 返回指定key的表格索引
     *<p>
     */
    public int FindIntKey(int key)
    {
    	try
    	{
    		int len = m_szRecords.size();
    		for( int i = 0 ; i < len ; i++ )
    		{
    			// The scan returns the first match; a first column that getInt cannot read ends
    			// the scan with -1, even if a later row would match.
    			int data = m_szRecords.get(i).getInt(0);
    			if( data == key)return i; 
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	}    	
    	return -1;
    }
    /**<p>
     *@describe寻找指定key的索引值
     *@return 返回指定key的表格索引
     *<p>
     */
    public int FindStrKey(String key)
    {
    	try
    	{
    		int len = m_szRecords.size();
    		for( int i = 0 ; i < len ; i++ )
    		{
    			String data = m_szRecords.get(i).getString(0);
    			// The match ignores case, so "Sword" and "SWORD" both find the same row.
    			if( data.equalsIgnoreCase(key) )return i; 
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	}    	
    	return -1;  	
    }
    /**<p>
     *@describe取得索引行某字段,转换为整型返回
     *@param def 返回失败值
     *@return 返回行记录字段值
     *<p>
     */
    public int GetInt(int idx,String name,int def)
    {
    	// Checks run in order of name, type tag, then row range; for example, GetInt(5, "id", -1)
    	// on a table with 3 rows returns -1.
    	int pos = m_szFieldsName.indexOf(name);
    	if( pos < 0 ) return def;
    	if( !m_szFieldsType.get(pos).equals("") )return def;
    	if( idx < 0 ) return def;
    	if( idx >= m_szRecords.size() )return def;
    	
    	try
    	{    	
    		JSONArray record = m_szRecords.get(idx);
    	    // If the stored value cannot be read as an int, def is left unchanged and returned.
    	    def = record.getInt(pos);
    	}
    	catch(Exception ex) 
    	{
    		
    	}
    	
    	return def;  	
    }
    /**<p>
     *@describe取得索引行某字段,表格转换为字符串返回
     *@param def 返回失败值
     *@return 返回行记录字段值    	
     *<p>
     */
    public String GetStr(int idx,String name,String def)
    {
    	int pos = m_szFieldsName.indexOf(name);
    	if( pos < 0 ) return def;
    	if( !m_szFieldsType.get(pos).equals("") )return def;
    	if( idx < 0 )return def;
    	if( idx >= m_szRecords.size() )return def;
    	
    	try
    	{    	
    		JSONArray record = m_szRecords.get(idx);
    	    def = record.getString(pos);
    	}
    	catch(Exception ex) 
    	{
    		
    	}   		
    	return def;
    }
    
    /**<p>
     *@describe取得索引行某字段,表格转换为浮点数返回
     *@param def 返回失败值
     *@return 返回行记录字段值     	
     *<p>
     */
    public Double GetDouble( int idx,String name,Double def)
    {
    	int pos = m_szFieldsName.indexOf(name);
    	if( pos < 0 ) return def;
    	if( !m_szFieldsType.get(pos).equals("") )return def;
    	if( idx < 0 )return def;
    	if( idx>= m_szRecords.size() ) return def;
    	
    	try
    	{    	
    		JSONArray record = m_szRecords.get(idx);
    	    // A null def is returned as null when any check or the read fails.
    	    def = record.getDouble(pos);
    	}
    	catch(Exception ex) 
    	{
    		
    	}   		
    	return def;
    }
    /**<p>
     *@describe取得索引行某字段,表格转换为数组返回
     *@return 整型、字符串、浮点和数组以外的元素为null
     *<p>
     */
    public Vector<Object> GetArray( int idx,String name)
    {
    	// Every failure gives an empty vector, and an error partway through the loop gives the
    	// elements read so far.
    	Vector<Object> retdata = new Vector<Object>();    	
    	int pos = m_szFieldsName.indexOf(name);
    	if( pos < 0 ) return retdata;
    	if( !m_szFieldsType.get(pos).equals("") )return retdata;
    	if( idx < 0 )return retdata;
    	if( idx>= m_szRecords.size() ) return retdata;
		
    	try
    	{
    		JSONArray record = m_szRecords.get(idx);
    	    JSONArray data = record.getJSONArray(pos);
    	    for( int i = 0 ; i < data.length() ; i++ )
    	    {
    	    	Object sdata = Cov2STD( data.get(i) );
    	        retdata.add(sdata);
    	    }
    	
    	}
    	catch(Exception ex) 
    	{
    		
    	}   	 
     	return retdata;
    }
    /**<p>
     *@describe将数据强制转换为标准的JAVA基础类型，方便使用
     *<p>
     */
    private Object Cov2STD(Object data)
    {    	
     	try
    	{
     	  // Integers and strings pass through, doubles become Float, and nested arrays become
     	  // Vectors by recursion; for example, [1, 2.5, ["a"]] becomes [1, 2.5f, ["a"]], while a
     	  // Boolean gives null.
     	  if( data instanceof Integer )
     	  {
     		  return data;
     	  }
     	  else if( data instanceof String )
     	  {
     		  return data;
     	  }
     	  else if( data instanceof Double )
     	  {
     		  return ((Double) data).floatValue();
     	  }
     	  else if( data instanceof JSONArray )
     	  {
     		    JSONArray  vsub = (JSONArray)data;
 	    	    Vector<Object> vdata = new   Vector<Object> ();
	    	    for( int i = 0; i<vsub.length(); i++ )
	    	    {
	    	    	Object sdata = Cov2STD( vsub.get(i) );
	    	    	vdata.add( sdata );
	    	    }
	    	    return vdata;
     	  }
    	}
    	catch(Exception ex)
    	{
    		
    	} 		
    	return null;
    }
    /**<p>
     *@describe取得索引行某字段,转换为整型返回
     *<p>
     */
    public int GetInt(int idx,String name)
    {
        return GetInt(idx,name,0);
    }
    /**<p>
     *@describe取得索引行某字段,转换为字符串返回
     *<p>
     */
    public String GetStr(int idx,String name)
    {
        return GetStr(idx,name,"");
    }
    /**<p>
     *@describe取得索引行某字段,转换为浮点数返回
     *<p>
     */    
    public double GetDouble( int idx,String name)
    {
    	// The boxed result is unboxed, which is only possible because the default passed here is
    	// not null.
    	return GetDouble(idx, name, 0.0);
    }
    /**<p>
     *@describe返回表格行记录数
     * <p> 
     */    
    public int GetRecordCount()
    {
        return m_szRecords.size();
    }
    
}
