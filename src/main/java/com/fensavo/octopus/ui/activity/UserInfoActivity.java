/*
 * Shows and edits the logged-in user's profile: nickname, phone, email, gender, birthday,
 * constellation, zodiac, profession, province and city, and hobby labels. onCreate binds views and
 * listeners, then either fills the form at once from AppGlobals.mConstInfo or first requests that
 * constant info, with dataCallback calling initParams when it arrives. Province and city choices
 * come from the constant info's "area" rows, converted to an org.json array and scanned by key.
 * Saving reads the widgets into string fields, validates them, compares them with AppGlobals.user
 * and sends a request only when something differs. A successful save copies the fields back into
 * AppGlobals.user, and back navigation runs the same comparison to warn about unsaved edits.
 */
package com.fensavo.octopus.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.constant.Constants;
import com.fensavo.octopus.constant.ResourceIds;
import com.fensavo.octopus.net.bean.GetConstInfo;
import com.fensavo.octopus.net.bean.GetConstInfo.HobbiesList;
import com.fensavo.octopus.net.cache.DataRequestManager;
import com.fensavo.octopus.net.cache.DataRequestManager.DataCallback;
import com.fensavo.octopus.net.cache2.ImageCache;
import com.fensavo.octopus.net.cache2.ImageLoader;
import com.fensavo.octopus.ui.adapter.HobbyAdapter;
import com.fensavo.octopus.ui.dialog.datedlg.DateArrayAdapter;
import com.fensavo.octopus.ui.dialog.datedlg.DateNumericAdapter;
import com.fensavo.octopus.ui.dialog.datedlg.WheelView;
import com.fensavo.octopus.ui.widget.NoScrollGridViewWidget;
import com.fensavo.octopus.util.CommonUtils;
import com.fensavo.octopus.util.UserInfoUpdater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料界面
 *
 */
public class UserInfoActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, OnFocusChangeListener, OnItemSelectedListener,
		DataCallback {	
	ImageView levelImageView;
	/**
	 * Spinner labels for provinces and for the current province's cities; indexOfName looks names
	 * up in these to choose spinner positions.
	 */
	private String[] provinceNames;
	private String[] cityNames;
	private TextView titleCenterText, titleLeftText, titleRightText;
	private TextView levelNameText, birthdayText;
	private EditText nickNameEdit, phoneEdit, emailEdit;
	private Button editLabelButton;
	private Spinner genderSpinner, constellationSpinner, zodiacSpinner,
			provinceSpinner, citySpinner, professionSpinner;
	
	/**
	 * Snapshot of the form as strings, filled by initParams and readInputs; cityId holds "0" when
	 * there is no usable stored city, and birthday changes only in initParams and the birthday
	 * dialog.
	 */
	private String nickName, phone, email, professionId, sex, constellation, 
	zodiac, cityId,birthday;
	
	/**
	 * Counts province selections since the last initParams; the stored city is restored only while
	 * this is still 0.
	 */
	private int spinnerSelectCount = 0;
	/**
	 * Set when the label editor returns a result, so buildUpdateParams reports a change even if
	 * every other field matches AppGlobals.user.
	 */
	private boolean labelsChanged = false;
	private NoScrollGridViewWidget labelGridView  = null;
	/**
	 * Rows of the constant info's "area" list, read by the keys "id", "stateName" and "cityName";
	 * null until loadAreaArray finds that list, and the save and back paths treat null as not yet
	 * initialized.
	 */
	private JSONArray areaArray = null;
	
	/**
	 * Rebound each time the birthday dialog opens; null before the first opening.
	 */
	WheelView yearWheel = null, monthWheel = null, dayWheel = null;
	
	private HobbyAdapter labelAdapter = null;
	
	/**
	 * Current hobby labels shown in the grid; filled from AppGlobals.user in initParams, replaced
	 * by the label editor result, and sent as ids by getHobbiesIdsJson.
	 */
	private List<HobbiesList> hobbies = new ArrayList<HobbiesList>();
	
	/**
	 * 获取职业的索引位置
	 * @param professionId
	 * @param professionNames
	 * @return
	 */
	private int findProfessionIndex(String professionId,String[] professionNames){
		// Walks the displayed names and, for each, every profession, returning the first name
		// position whose profession has the given id; e.g. an id whose name sits at position 2
		// gives 2. No match gives 0, the first entry.
		for(int i =0;i<professionNames.length;i++){
			for(int j =0;j<AppGlobals.mConstInfo.profession.size();j++){
				if(professionId.equals(AppGlobals.mConstInfo.profession.get(j).id+"") && professionNames[i].equals(AppGlobals.mConstInfo.profession.get(j).name)){
					return i;
				}
			}			
		}
		return 0;
	}
	
	/**
	 * 查找名称在数组中的位置，未找到时返回数组长度
	 * @param arr
	 * @param val
	 * @return
	 */
	private int indexOfName(String[] arr,String val){
		// Starts at arr.length, so a missing value yields an index one past the last entry rather
		// than -1.
		int ret = arr.length;
		for(int i =0;i<arr.length;i++){			
			if(arr[i].equals(val)){
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 创建Spinner对象的Adapter
	 * @param vals
	 * @return
	 */
	private ArrayAdapter<String> createSpinnerAdapter(String[] vals){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vals);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
	
	/**
	 * 根据生日自动选中生肖
	 * @param year
	 */
	private void setZodiacSelection(int year){
        // Position is the birth year modulo 12, so 1990 selects position 10 and 1992 position 0;
        // this relies on the spinner's entries following that order.
        zodiacSpinner.setSelection(year % 12);
	}
	
	/**
	 * 取得属性的所有值
	 * @param areas
	 * @param key
	 * @return
	 */
	private String[] distinctValues(JSONArray areas, String key) {  
	        String tempStr = "";  
	        String[] resultStr = null;  
	        if(areas == null) {  
	        	return null;  
	        }
	        
	        try {  
	        	// Collapses each run of equal adjacent values to one entry in row order, so rows
	        	// must arrive grouped by key; null or empty input gives null, as does a JSON
	        	// error. One to three rows are handled case by case, e.g. [A,A,B] gives {A,B} and
	        	// [A,B,A] keeps all three.
	        	if(areas.length() == 0){
	        		return null;
	        	} else if(areas.length() == 1) {  //只有一条的情况  
	        		return new String[]{areas.getJSONObject(0).getString(key)};
	        	} else if(areas.length() == 2) {  //只有两条的情况                						
					if(!areas.getJSONObject(0).getString(key).equals(areas.getJSONObject(1).getString(key))) {
						return new String[]{areas.getJSONObject(0).getString(key),areas.getJSONObject(1).getString(key)}; 
					}else{
						return new String[]{areas.getJSONObject(0).getString(key)};
					}                							
				} else if (areas.length() == 3) { // 只有三条的情况  
					String[] stateNames = new String[] { areas.getJSONObject(0).getString(key),areas.getJSONObject(1).getString(key),areas.getJSONObject(2).getString(key)};                							
					if(stateNames[0].equals(stateNames[1]) && stateNames[0].equals(stateNames[2])){
						return new String[]{stateNames[0]};
					}else if(stateNames[0].equals(stateNames[1]) && !stateNames[1].equals(stateNames[2])){
						return new String[]{stateNames[1],stateNames[2]};
					}else if(!stateNames[0].equals(stateNames[1]) && stateNames[1].equals(stateNames[2])){
						return new String[]{stateNames[0],stateNames[1]};
					}else if(!stateNames[0].equals(stateNames[1]) && !stateNames[1].equals(stateNames[2])){
						return stateNames;
					}
					return new String[]{};                           
	         }  else {  //多条时  
	        	 // Appends a value whenever it differs from the next row, i.e. the last row of
	        	 // each run except the final run; e.g. A,A,B,B,C leaves ",A,B" here.
	        	 for (int i = 0; i < areas.length() - 1; i++) {                	  
					 if (!areas.getJSONObject(i).getString(key).equals(areas.getJSONObject(i + 1).getString(key))) {     
					       //进行非通栏拼接(,方式)                	   
						 tempStr += "," + areas.getJSONObject(i).getString(key);  
					 }  
				 }  
				        
				 // Adds the final run's value: when the last two rows match, or when the text
				 // already holds the second-to-last value, only the last value is appended, so
				 // A,A,B,B,C ends as ",A,B,C".
				 if(areas.getJSONObject(areas.length() - 1).getString(key).equals(areas.getJSONObject(areas.length() - 2).getString(key)) ){  
					 tempStr += ","+areas.getJSONObject(areas.length() - 1).getString(key); 
				 }else{    				        	               	  
					 if(tempStr.contains(areas.getJSONObject(areas.length() - 2).getString(key))){
						 tempStr += ","+areas.getJSONObject(areas.length() - 1).getString(key);
					 }else{
						 tempStr += ","+areas.getJSONObject(areas.length() - 1).getString(key)+","+areas.getJSONObject(areas.length() - 2).getString(key); 
					 }
				 }                    
	                            
                // Drops the comma placed before the first value, then splits into the array.
                tempStr = tempStr.substring(1, tempStr.length());  
	        	resultStr = tempStr.split(",");	                    
	        }   
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	            return null;
	        }  
	        
	        return resultStr;  
	} 
	
	/**
	 * 获取指定状态下的所有城市名
	 * @param areas
	 * @param attrName
	 * @param attrValue
	 * @return
	 */
	private String[] getCityNames(JSONArray areas, String attrName, String attrValue){
		String tempStr = "";
		try{			
			for(int i =0;i<areas.length();i++){
				// Collects the cityName of every row whose attrName value equals attrValue, in row
				// order, so two rows under one province give a two-entry array.
				if (areas.getJSONObject(i).getString(attrName).equals(attrValue)) {  
                	  tempStr += ","+areas.getJSONObject(i).getString("cityName");  
                }  
			}
			// Removes the comma placed before the first match.
			tempStr = tempStr.substring(1, tempStr.length());
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tempStr.split(",");
	}
	
	/**
	 * 根据职业描述获取id
	 * @param professionName
	 * @return
	 */
	private int getProfessionId(String professionName){
		// Returns the id of the first profession with exactly this name, or 0 when none matches or
		// the constant info is missing; readInputs turns that into "0", which validateInputs
		// rejects.
		int ret = 0;
		if(AppGlobals.mConstInfo != null && AppGlobals.mConstInfo.profession != null){
			for(int i =0;i< AppGlobals.mConstInfo.profession.size();i++){
				if(AppGlobals.mConstInfo.profession.get(i).name.equals(professionName)){
					ret = AppGlobals.mConstInfo.profession.get(i).id;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 获取城市id
	 * @param areas
	 * @param stateName
	 * @param cityName
	 * @return
	 */
	private String findCityId(JSONArray areas, String stateName, String cityName){
		String cityId = "";
		try{			
			for(int i =0;i<areas.length();i++){
				// Both city and province names must match; the scan keeps the id of the last
				// matching row, and no match leaves the empty string.
				if(areas.getJSONObject(i).getString("cityName").equals(cityName) && areas.getJSONObject(i).getString("stateName").equals(stateName)){
					cityId = areas.getJSONObject(i).getString("id");
				}
			}
			return cityId;
		} catch(JSONException e){
			e.printStackTrace();
		}
		return cityId;
	}
	
	/**
	 * 选取指定城市id所对应的省份
	 * @param areas
	 * @param cityId
	 */
	private void selectStateOf(JSONArray areas, String cityId){		
        try{			
			for(int i =0;i<areas.length();i++){
				// Stops at the first row with this id and selects its province; an unknown id
				// changes nothing.
				if (areas.getJSONObject(i).getString("id").equals(cityId)) { 
					provinceSpinner.setSelection(indexOfName(provinceNames, areas.getJSONObject(i).getString("stateName")));
					return;
               }  
			}			
		} catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 查看是否存在指定cityId的列
	 * @param areas
	 * @param cityId
	 * @return
	 */
	private Boolean containsId(JSONArray areas,String cityId){
		Boolean ret = false;
		try{			
			for(int i =0;i<areas.length();i++){
				// initParams uses this to discard a stored city id that the current area rows do
				// not contain.
				if (areas.getJSONObject(i).getString("id").equals(cityId)) { 
					ret = true;
					break;
               }  
			}
		} catch(JSONException e){
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 生日滚动单
	 */
	private void initDatePickers(){
		 Calendar calendar = Calendar.getInstance();
		 UserInfoDateChangeListener listener = new UserInfoDateChangeListener(this);

         int curYear = calendar.get(Calendar.YEAR);
         
         //年
         int startYear = 1901;
         // The year wheel covers 1901 to last year; the index passed to its adapter is the
         // birthday year minus 1901, clamped to 1910 when the year is before 1910 or not before
         // the current year, so 1990 gives 89 and 1905 gives 9.
         int endYear = curYear-1;
         yearWheel.setViewAdapter(new DateNumericAdapter(this, startYear, endYear, (parseDate(this.birthday)[0] < 1910 || parseDate(this.birthday)[0] >= calendar.get(Calendar.YEAR))?(1910-startYear):(parseDate(this.birthday)[0]-startYear), "%d年"));
         // The day wheel built below sizes its range from this year position and the month
         // position set next; setWheelPositions later moves all three wheels.
         yearWheel.setCurrentItem(50);
         yearWheel.addChangingListener(listener);

         //月
         int firstMonth = 1;
         int curMonth = calendar.get(Calendar.MONTH);
         // Labels 1月 to 12月 sit at positions 0 to 11, matching the 0-based months of Calendar that
         // updateDayWheel relies on.
         monthWheel.setViewAdapter(new DateArrayAdapter(this, new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"}, parseDate(this.birthday)[1]-firstMonth));
         monthWheel.setCurrentItem(curMonth);
         monthWheel.addChangingListener(listener);

         //日
         int curDay = calendar.get(Calendar.DATE);
         // Must follow the year and month setup, since the day range is read from their current
         // positions.
         updateDayWheel(yearWheel,monthWheel,dayWheel);
         dayWheel.setCurrentItem(curDay - 1);
	}
	
	/**
	 * 将字符串解析成int
	 * @param source
	 * @return
	 */
	private int[] parseDate(String source){
		int[] ret = null;
		try{
			// Expects year, month and day separated by "-", padding not needed, e.g. "1990-3-5"
			// gives {1990,3,5}; any failure, such as a null string or fewer than three parts,
			// returns the fixed fallback date instead of throwing.
			String[] v = source.split("-");
			ret = new int[3];
			ret[0] = Integer.parseInt(v[0]);
			ret[1] = Integer.parseInt(v[1]);
			ret[2] = Integer.parseInt(v[2]);
		}catch(Exception e){
			ret = new int[]{1992,3,10};
		}
		return ret;
	}
	
	/**
	 * 加载指定城市列表
	 * @return
	 */
	private JSONArray loadAreaArray(){
		JSONArray array = null;
		try{
			if(AppGlobals.mConstInfo != null){
				// Round-trips the fastjson bean through its JSON text into an org.json object so
				// the area rows can be read by key; a missing "area" entry throws JSONException
				// and leaves null.
				String str = JSON.toJSON(AppGlobals.mConstInfo).toString();
				JSONObject obj = new JSONObject(str);
				array = obj.getJSONArray("area");		
			}				
			
		}catch(JSONException e){
			
		}
		return array;
	}
	
	/**
	 * 根据cityId查找所在的城市，设置spinner
	 * @param areas
	 * @param cityId
	 */
	private void selectCity(JSONArray areas, String cityId){		
        try{			
			for(int i =0;i<areas.length();i++){
				// Every row with this id sets the city spinner, so the last match decides; the
				// name is looked up in cityNames, which must already hold the selected province's
				// cities.
				if (areas.getJSONObject(i).getString("id").equals(cityId)) { 
					citySpinner.setSelection(indexOfName(cityNames,areas.getJSONObject(i).getString("cityName")));
               }  
			}			
		} catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取所有hobbies id
	 * @return
	 */
	private String getHobbiesIdsJson(){
		String ret = "[]";
		String tempStr = "";
		// Builds JSON array text of hobby ids, e.g. ids 3 and 7 give "[3,7]"; no login or no
		// hobbies gives "[]".
		if(AppGlobals.isLogin() && hobbies != null && hobbies.size() != 0){
			for(int i=0;i<hobbies.size();i++){
				tempStr+= ","+hobbies.get(i).id;
			}			
			ret = "[" +tempStr.substring(1,tempStr.length())+"]";
		}
		return ret;
	}	
	
	/**
	 * 获取所有职业名称
	 * @return
	 */
	private String[] getProfessionNames(){
		// Empty when constant info or its profession list is absent; otherwise one name per
		// profession in list order, the order shared by the profession spinner and
		// findProfessionIndex.
		String[] ret = new String[]{};
		if(AppGlobals.mConstInfo != null && AppGlobals.mConstInfo.profession != null){
			ret = new String[AppGlobals.mConstInfo.profession.size()];
			for(int i=0;i<AppGlobals.mConstInfo.profession.size();i++){
				ret[i] = AppGlobals.mConstInfo.profession.get(i).name;
			}							
		}
		return ret;
	}
	
	/**
	 * 读取输入框的信息
	 */
	private void readInputs(){		
		// Gender position 0 maps to sex "1" and any other position to "0", the reverse of the
		// mapping in initParams; zodiac and constellation are kept as spinner positions.
		sex = (genderSpinner.getSelectedItemPosition() == 0?1:0)+"";
		zodiac = zodiacSpinner.getSelectedItemPosition()+"";
		constellation = constellationSpinner.getSelectedItemPosition()+"";
		
		email = emailEdit.getText().toString();
		nickName = nickNameEdit.getText().toString();
		phone = phoneEdit.getText().toString();

		try{
			// An empty profession spinner gives a null selected item, whose toString throws and is
			// caught to give "0".
			professionId = getProfessionId(professionSpinner.getSelectedItem().toString())+"";
		}catch(Exception e){
			professionId = "0";
		}
		
		// birthday is not read here; it keeps the value set by initParams or the birthday dialog.
		cityId = findCityId(areaArray, provinceSpinner.getSelectedItem().toString(), citySpinner.getSelectedItem().toString()); 
	}
		
	/**
	 * 设定参数
	 */
	private List<NameValuePair> buildUpdateParams(){
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		
		// A stored value that is null counts as changed, so a user missing any field always yields
		// parameters.
		boolean needUpdate = (AppGlobals.user.birthday == null || !AppGlobals.user.birthday.equals(birthday)) ||
		(AppGlobals.user.cityId == null || !AppGlobals.user.cityId.equals(cityId)) || 
		(AppGlobals.user.constellation == null || !AppGlobals.user.constellation.equals(constellation)) || 
		(AppGlobals.user.email == null || !AppGlobals.user.email.equals(email)) || 
		(AppGlobals.user.nick_name == null || !AppGlobals.user.nick_name.equals(nickName))|| 
		(AppGlobals.user.shengxiao == null || !AppGlobals.user.shengxiao.equals(zodiac)) || 
		(AppGlobals.user.sex == null || !AppGlobals.user.sex.equals(sex)) || 
		(AppGlobals.user.profession_id == null || !AppGlobals.user.profession_id.equals(professionId)) || 
		(AppGlobals.user.phone == null || !AppGlobals.user.phone.equals(phone)) || this.labelsChanged ||
		(AppGlobals.user.cityId == null || !AppGlobals.user.cityId.equals(cityId));
		
		// Sends every field, not only the changed ones, together with userId and token; null tells
		// callers that nothing differs.
		if(needUpdate){
			ret.add(new BasicNameValuePair("email",this.email ));  
			ret.add(new BasicNameValuePair("sex",this.sex ));  
			ret.add(new BasicNameValuePair("birthday", this.birthday));  
			ret.add(new BasicNameValuePair("constellation", this.constellation ));           
			ret.add(new BasicNameValuePair("nickName", this.nickName) );     
			ret.add(new BasicNameValuePair("shengxiao", this.zodiac));  
			ret.add(new BasicNameValuePair("professionId", this.professionId));  
			ret.add(new BasicNameValuePair("phone", this.phone) );  
			ret.add(new BasicNameValuePair("cityId", this.cityId) );  
			ret.add(new BasicNameValuePair("userId", AppGlobals.user.id));  
			ret.add(new BasicNameValuePair("token", AppGlobals.user.token));  
			ret.add(new BasicNameValuePair("hobbiesId", this.getHobbiesIdsJson())); 
		}else{
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * 验证输入完整性
	 * @return
	 */
	private boolean validateInputs(){
		// Checks every field rather than stopping at the first failure, so all invalid inputs show
		// their errors at once; the label check runs only when a profession is chosen.
		boolean ret = true;
		if(this.phone.equals("")){
			phoneEdit.setError("手机不能为空！");
			ret = false;
		}else if(!CommonUtils.isMobile(this.phone)){
			phoneEdit.setError("手机格式不正确！");
			ret = false;
		}
		
		if(this.email.equals("")){
			emailEdit.setError("邮箱不能为空！");
			ret = false;
		}
		else if(!CommonUtils.isEmail(this.email)){
			emailEdit.setError("邮箱格式不正确！");
			ret = false;
		}
		
		if(this.nickName.equals("")){
			nickNameEdit.setError("昵称不能为空！");
			ret = false;
		}
		
		if(this.professionId.equals("0")){
			Toast.makeText(this.getApplicationContext(), "职业不能为空！", Toast.LENGTH_LONG).show();
			ret = false;
		}else if(hobbies.size() < 1){
			Toast.makeText(this.getApplicationContext(), "用户标签不能为空！", Toast.LENGTH_LONG).show();
			ret = false;
		}
		
		return ret;
	}

	/**
	 * 显示生日选择
	 */
	protected void showBirthdayDialog(){
        LayoutInflater inflater = getLayoutInflater();  
        // The wheel fields are rebound to this freshly inflated layout on every call, which must
        // happen before initDatePickers and setWheelPositions use them.
        View layout = inflater.inflate(R.layout.my_data_dialog, (ViewGroup) findViewById(R.id.data_dialog));  

        yearWheel = (WheelView) layout.findViewById(R.id.def_three_tab_inputlayout_wheellayout_year);
        monthWheel = (WheelView) layout.findViewById(R.id.def_three_tab_inputlayout_wheellayout_month);
        dayWheel = (WheelView) layout.findViewById(R.id.def_three_tab_inputlayout_wheellayout_day);   

        this.initDatePickers();
        // Runs after initDatePickers so the wheels end at the stored birthday.
        this.setWheelPositions();
        
        // The positive button calls this activity's onClick(DialogInterface, int); the negative
        // button only closes the dialog.
        new AlertDialog.Builder(this).setTitle("请选择生日").setView(layout)
        		.setPositiveButton("确定", this).setNegativeButton("取消",  null)
        		.show();
	} 
	
	void updateDayWheel(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel){
        Calendar calendar = Calendar.getInstance();        
        // Year position plus 1901 and the month position map straight onto Calendar; e.g.
        // positions 91 and 1 set February 1992, whose maximum day of month is 29.
        calendar.set(1901 + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setViewAdapter(new DateNumericAdapter(this, 1, maxDays,(parseDate(this.birthday)[2] -1), "%d日"));
        // Keeps the current day when it still fits, else clamps to the last day, so day 31 becomes
        // day 29 in that February.
        int curDay = Math.min(maxDays, dayWheel.getCurrentItem() + 1);
        dayWheel.setCurrentItem(curDay - 1, true);
	}	
	
	void setWheelPositions(){
		 Calendar calendar = Calendar.getInstance();
	     // Same clamp as initDatePickers: a year before 1910 or at or after the current year puts
	     // the wheel at position 9, i.e. 1910; month and day positions are the stored values minus
	     // one.
	     yearWheel.setCurrentItem((parseDate(this.birthday)[0] < 1910 || parseDate(this.birthday)[0] >= calendar.get(Calendar.YEAR))?(1910-1901):(parseDate(this.birthday)[0]-1901));
	     monthWheel.setCurrentItem((parseDate(this.birthday)[1] -1));
	     dayWheel.setCurrentItem((parseDate(this.birthday)[2] -1));
	}

	@Override
	public void preExecute(String url, List<NameValuePair> args, String tag) {
		// Shown for every request this activity issues; dataCallback removes it first, whatever
		// the outcome.
		this.showProgressDialog(this.getString(R.string.user_progress), false);
	}

	@Override
	public void dataCallback(boolean isTop, int statusCode, String result,
			String url, List<NameValuePair> args, String tag) {
		this.removeProgressDialog();
		try{			
			
			// The constant-info request issued by onCreate; every other URL is handled as the
			// profile save.
			if (url.equals("http://api.example:8080/bridge/android/getConstInfo.shtml")) {
				switch (statusCode) {
					case Constants.QEQUEST_SUCCEED:
						// Caches the parsed constant info globally, then fills the form that
						// onCreate could not fill without it.
						AppGlobals.mConstInfo = JSON.parseObject(result,GetConstInfo.class);
						initParams();
						break;
					// Through fall-through, a no-network result shows three toasts and closes the
					// activity, and an exception result shows two and closes it.
					case Constants.QEQUEST_NO_NET:
						Toast.makeText(this.getApplicationContext(),this.getString(R.string.net_error),Toast.LENGTH_LONG).show();
						// 继续执行下一分支
					case Constants.QEQUEST_EXCEPTION:
						Toast.makeText(this.getApplicationContext(), this.getString(R.string.buttom_load_more_error), Toast.LENGTH_LONG).show();
						// 继续执行下一分支
					case Constants.QEQUEST_ERROR:
						Toast.makeText(this.getApplicationContext(), result==null? this.getString(R.string.buttom_load_more_error):result, Toast.LENGTH_LONG).show();
						this.finish();
						break;
					default:
						break;
				}
			} else {
				switch (statusCode) {
					case Constants.QEQUEST_SUCCEED:
						Toast.makeText(this.getApplicationContext(), this.getString(R.string.user_OK), Toast.LENGTH_LONG).show();  
						
						// Copies the saved values into the in-memory user so later checks in
						// buildUpdateParams find no change; the user then holds this activity's
						// own hobbies list object, so later edits to that list show up there too.
						AppGlobals.user.is_complete = true;
						AppGlobals.user.birthday = this.birthday;
						AppGlobals.user.cityId = this.cityId;
						AppGlobals.user.constellation = this.constellation;
						AppGlobals.user.email = this.email;
						AppGlobals.user.hobbiesList = this.hobbies;
						AppGlobals.user.nick_name = this.nickName;
						AppGlobals.user.phone = this.phone;
						AppGlobals.user.sex = this.sex;
						AppGlobals.user.shengxiao = this.zodiac;
						AppGlobals.user.profession_id = this.professionId;
						
						UserInfoUpdater.updateUserInfo();
						
						//成功后跳转,返回首页
						if(isTop){
							CommonUtils.closeSoftInputMode(this);
							this.startActivity(new Intent(this,MainTabActivity.class));
						}						
						break;
					// No-network shows three toasts and exception two; unlike the constant-info
					// path, the activity stays open for another attempt.
					case Constants.QEQUEST_NO_NET:
						Toast.makeText(this.getApplicationContext(),this.getString(R.string.net_error),Toast.LENGTH_LONG).show();
						// 继续执行下一分支
					case Constants.QEQUEST_EXCEPTION:
						Toast.makeText(this.getApplicationContext(), this.getString(R.string.user_error), Toast.LENGTH_LONG).show();
						// 继续执行下一分支
					case Constants.QEQUEST_ERROR:
						Toast.makeText(this.getApplicationContext(), result==null?this.getString(R.string.user_error):result, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
				}
			}
		}catch(Exception e){
			// Any exception while handling a response ends in a generic failure toast instead of
			// propagating.
			Toast.makeText(this.getApplicationContext(), this.getString(R.string.user_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void initListeners() {
		super.initListeners();
		titleLeftText.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		((Button)this.findViewById(R.id.btn_edit_label2)).setOnClickListener(this);
		nickNameEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);
		emailEdit.setOnFocusChangeListener(this);
		professionSpinner.setOnItemSelectedListener(this);
		professionSpinner.setPrompt("请选择职业");
		genderSpinner.setOnItemSelectedListener(this);
		genderSpinner.setPrompt("请选择性别");
		birthdayText.setOnClickListener(this);
		constellationSpinner.setOnItemSelectedListener(this);
		constellationSpinner.setPrompt("请选择星座");
		zodiacSpinner.setOnItemSelectedListener(this);
		zodiacSpinner.setPrompt("请选择生肖");
		provinceSpinner.setOnItemSelectedListener(this);
		provinceSpinner.setPrompt("请选择省份");
		citySpinner.setOnItemSelectedListener(this);
		editLabelButton.setOnClickListener(this);
		citySpinner.setPrompt("请选择城市");
		
		// Loaded here so onCreate can decide whether the constant info must be fetched first;
		// initParams loads it again.
		this.areaArray = loadAreaArray();
	}		

	@Override
	public void initParams() {
		super.initParams();
		// Reset so the next province selection restores the stored city again.
		spinnerSelectCount = 0;
		this.areaArray = loadAreaArray();
		if(this.areaArray == null){
			// Without area rows the form cannot offer provinces, so the activity closes.
			Toast.makeText(this.getApplicationContext(), "服务器数据异常，请稍后再试！", Toast.LENGTH_LONG).show();
			finish();	
		}else{		
			// Falls back to "0" when there is no user, no stored city, or an id missing from the
			// area rows; "0" means there is no city to restore.
			cityId = (AppGlobals.user== null || AppGlobals.user.cityId== null || AppGlobals.user.cityId.equals("") || !this.containsId(this.areaArray, AppGlobals.user.cityId))?"0":AppGlobals.user.cityId;
			provinceNames = this.distinctValues(this.areaArray, "stateName");
			provinceSpinner.setAdapter(createSpinnerAdapter(provinceNames));
			professionSpinner.setAdapter(createSpinnerAdapter(getProfessionNames()));
				
			// Selects the stored city's province, so onItemSelected builds that province's city
			// list and restores the city.
			if(!cityId.equals("0")){
				selectStateOf(areaArray, cityId);
			}			
			if(AppGlobals.isLogin() ){					
				// A missing birthday defaults to 1990-01-01, which the birthday label and date
				// wheels read through parseDate.
				birthday = (AppGlobals.user.birthday == null || "".equals(AppGlobals.user.birthday))?"1990-01-01":AppGlobals.user.birthday;
				constellation = AppGlobals.user.constellation;
				email = AppGlobals.user.email;
				nickName = AppGlobals.user.nick_name;
				phone = AppGlobals.user.phone;
				sex = AppGlobals.user.sex;
				zodiac = AppGlobals.user.shengxiao;
				professionId = AppGlobals.user.profession_id;	
				String path = "http://download.example:8083/upload"+AppGlobals.user.level_image;
				// Uses the cached level image when present; otherwise the loader fetches it and
				// hands the result to the callback object.
				Bitmap bitmap = ImageCache.getImage(path);
				if(bitmap != null){
    				levelImageView.setImageBitmap(bitmap);
    			}else{
    				ImageLoader.getInstance().loadBitmap(path, new UserInfoImageCallback(this));
    			}
				levelNameText.setText(AppGlobals.user.level_name);
				birthdayText.setText(parseDate(birthday)[0]+"年"+parseDate(birthday)[1]+"月"+parseDate(birthday)[2]+"日");
				nickNameEdit.setText(nickName);
				phoneEdit.setText(phone);
				emailEdit.setText(email);
				try{
					// Sex "0" selects position 1 and anything else position 0; zodiac and
					// constellation strings are positions. A null or non-numeric value throws, and
					// the remaining selections in this block are skipped.
					genderSpinner.setSelection(Integer.parseInt(sex) == 0? 1:0);
					zodiacSpinner.setSelection(Integer.parseInt(zodiac));
					constellationSpinner.setSelection(Integer.parseInt(constellation));					
					professionSpinner.setSelection(this.findProfessionIndex(professionId, this.getProfessionNames()));									
				}catch(Exception e){
					
				}
				
				if(AppGlobals.isLogin() && AppGlobals.user.hobbiesList != null) {	
					if (AppGlobals.user.hobbiesList.size() > 0) {
						((LinearLayout) this.findViewById(R.id.llt_nouserbq)).setVisibility(View.GONE);
						((LinearLayout) this.findViewById(R.id.llt_userbq)).setVisibility(View.VISIBLE);
						
						// Copies the stored labels into this activity's list, which the new grid
						// adapter then displays.
						hobbies.addAll(AppGlobals.user.hobbiesList);
						labelAdapter = new HobbyAdapter(this, hobbies);
						labelGridView.setAdapter(labelAdapter);
					} else {
						((LinearLayout) this.findViewById(R.id.llt_nouserbq)).setVisibility(View.VISIBLE);
						((LinearLayout) this.findViewById(R.id.llt_userbq)).setVisibility(View.GONE);
					}
				}else{
					((LinearLayout)this.findViewById(R.id.llt_nouserbq)).setVisibility(View.VISIBLE);					
					((LinearLayout)this.findViewById(R.id.llt_userbq)).setVisibility(View.GONE);
				}
				
				// Cleared after loading so that only a later label-editor result marks the labels
				// as changed.
				labelsChanged = false;
			}else{				
				// A user who is not logged in cannot edit a profile, so the activity closes.
				CommonUtils.closeSoftInputMode(this);
				finish();
			}
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		editLabelButton = (Button)this.findViewById(R.id.btn_edit_label);
		titleCenterText = (TextView)this.findViewById(R.id.def_title_center_txt);
    	titleCenterText.setVisibility(View.VISIBLE);   
    	titleCenterText.setText(this.getString(R.string.btn_title_userinfo));
    	titleLeftText = (TextView)this.findViewById(R.id.def_title_left_txt);
    	titleLeftText.setVisibility(View.VISIBLE);     
    	titleLeftText.setText(this.getString(R.string.return_));    
    	titleLeftText.setBackgroundResource(R.drawable.top_left_button_click_selector);
    	titleLeftText.setFocusable(true);
    	titleRightText = (TextView)this.findViewById(R.id.def_title_right_txt);
    	titleRightText.setBackgroundResource(R.drawable.top_right_button_click_selector);
    	titleRightText.setVisibility(View.VISIBLE);     
    	titleRightText.setText("保存");
    	levelImageView = (ImageView)findViewById(R.id.i_LEVEL_IMAGE);
    	nickNameEdit = (EditText)findViewById(R.id.i_NICK_NAME);
    	phoneEdit = (EditText)findViewById(R.id.i_PHONE);
    	emailEdit = (EditText)findViewById(R.id.i_EMAIL);  
    	professionSpinner = (Spinner)findViewById(R.id.i_PROFESSION_NAME);
    	levelNameText = (TextView)findViewById(R.id.i_LEVEL_NAME);
    	genderSpinner = (Spinner)findViewById(R.id.i_SEX);
    	birthdayText = (TextView)findViewById(R.id.i_BIRTHDAY);
    	constellationSpinner = (Spinner)findViewById(R.id.i_CONSTELLATION);
    	zodiacSpinner = (Spinner)findViewById(R.id.i_SHENGXIAO);
    	provinceSpinner = (Spinner)findViewById(R.id.i_sheng);
    	citySpinner = (Spinner)findViewById(R.id.i_shi);

    	// Gender, constellation and zodiac lists are fixed resources set here; province and
    	// profession lists depend on constant info and are set in initParams.
    	genderSpinner.setAdapter(createSpinnerAdapter(ResourceIds.mSex));
    	constellationSpinner.setAdapter(createSpinnerAdapter(ResourceIds.mCONSTELLATION));
		zodiacSpinner.setAdapter(createSpinnerAdapter(ResourceIds.mSHENGXIAO));
		
		labelGridView = (NoScrollGridViewWidget) this.findViewById(R.id.grv_userbq);
	}	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Restyles the selected row; the cast relies on the simple_spinner_item row that
		// createSpinnerAdapter uses, which is a TextView.
		TextView tv = (TextView) view;
        tv.setTextColor(0xFF616161);
        tv.setTextSize(14);
		// Only the province spinner reacts: it rebuilds the city list for the chosen province, and
		// on its first call after initParams it also restores the stored city when there is one.
		switch(parent.getId()){
			case R.id.i_sheng:
				cityNames = getCityNames(areaArray, "stateName", provinceSpinner.getSelectedItem().toString());
				citySpinner.setAdapter(createSpinnerAdapter(cityNames));
				if(spinnerSelectCount < 1 && !cityId.equals("0")){
					selectCity(areaArray, cityId);
				}
				spinnerSelectCount ++;
				break;
			default:
				break;
			}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Wheel positions become year (plus 1901), month and day (plus 1 each); e.g. positions 89,
		// 2 and 4 give the label 1990年3月5日 and birthday "1990-3-5", unpadded, which parseDate
		// reads back. The zodiac spinner then follows the chosen year.
		this.birthdayText.setText((yearWheel.getCurrentItem() +1901)+"年"+ (monthWheel.getCurrentItem()+1)+"月"+ (dayWheel.getCurrentItem()+1)+"日");
    	this.birthday = (yearWheel.getCurrentItem() +1901)+"-"+ (monthWheel.getCurrentItem()+1)+"-"+ (dayWheel.getCurrentItem()+1);         
        this.setZodiacSelection(yearWheel.getCurrentItem() +1901);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from both label buttons; the editor's "labels" extra holds the full
		// list as JSON, which replaces hobbies, marks the labels as changed and shows either the
		// grid or the empty notice by size.
		if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
            	this.labelsChanged = true;
        		hobbies.clear();
        		hobbies.addAll(JSON.parseArray(data.getStringExtra("labels"),HobbiesList.class));
    		    if (hobbies.size() <= 0) {
    			    ((LinearLayout) this.findViewById(R.id.llt_nouserbq)).setVisibility(View.VISIBLE);
    			    ((LinearLayout) this.findViewById(R.id.llt_userbq)).setVisibility(View.GONE);
    		    } else {
    			    ((LinearLayout) this.findViewById(R.id.llt_nouserbq)).setVisibility(View.GONE);
    			    ((LinearLayout) this.findViewById(R.id.llt_userbq)).setVisibility(View.VISIBLE);
    			
    			    labelAdapter = new HobbyAdapter(this, hobbies);
    			    labelGridView.setAdapter(labelAdapter);
    		    } 
                break;
            }
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and initViews must come before
		// initListeners, which uses those views and loads areaArray.
		this.setContentView(R.layout.ui_userinfo);
		this.initViews();
		this.initListeners();
		// Without area rows the constant info is fetched and dataCallback calls initParams;
		// otherwise the form is filled at once.
		if(this.areaArray == null){							
			DataRequestManager.getInstance().loadData(this, "http://api.example:8080/bridge/android/getConstInfo.shtml", null);			
		}else{
			this.initParams();
		}		
	}

	@Override
	public void onClick(View v) {
		v.setFocusable(true);
		// Every click also keeps the soft keyboard hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		switch (v.getId()) {
			case R.id.def_title_left_txt: 
				// Before the constant info is loaded there is nothing to compare, so back simply
				// closes.
				if(this.areaArray != null && AppGlobals.mConstInfo != null){
					this.readInputs();
					// Asks for confirmation only when a logged-in user has unsaved differences;
					// the two listener objects decide what each dialog button does.
					if(buildUpdateParams()!=null && AppGlobals.isLogin()){
						this.showAlertDialog("你的资料未保存，是否退出？", new UserInfoCloseListener(this),new UserInfoCancelProgressListener(this));
					}else{
						CommonUtils.closeSoftInputMode(this);
						finish();
					}
				}else{
					CommonUtils.closeSoftInputMode(this);
					finish();
				}				
				
				break;
			case R.id.def_title_right_txt:{
				if(this.areaArray != null && AppGlobals.mConstInfo != null){
					this.readInputs();
					// validateInputs shows its own errors; nothing is sent when it fails.
					if(this.validateInputs()){
						if(AppGlobals.isLogin()){
							// No differences: reports success and opens the main tabs without
							// sending a request.
							if(this.buildUpdateParams()==null){
								CommonUtils.closeSoftInputMode(this);
								Toast.makeText(this.getApplicationContext(), this.getString(R.string.user_OK), Toast.LENGTH_LONG).show();  
								this.startActivity(new Intent(this,MainTabActivity.class));
							}else{
								// Builds the parameters again for the request; the response
								// arrives in dataCallback.
								DataRequestManager.getInstance().loadData(this, "http://api.example:8080/bridge/android/editUser.shtml", this.buildUpdateParams());
							}
						}else{
							Toast.makeText(this.getApplicationContext(), "非法操作", Toast.LENGTH_LONG).show();
						}
					}
				}else{
					Toast.makeText(this.getApplicationContext(), "系统初始化未完成，请稍候再试！", Toast.LENGTH_LONG).show();
				}							
				break;
			}
			case R.id.i_BIRTHDAY: 
				this.showBirthdayDialog();
				break;
			case R.id.btn_edit_label: {
				Intent intent = new Intent(this,EditLabelActivity.class);
				// Passes the current labels as JSON so the editor starts from them; the result
				// returns in onActivityResult with request code 1.
				intent.putExtra("labels", JSON.toJSONString(this.hobbies));
				startActivityForResult(intent, 1);
				break;
			}
			case R.id.btn_edit_label2: {
				Intent intent = new Intent(this,EditLabelActivity.class);
				intent.putExtra("labels", JSON.toJSONString(this.hobbies));
				startActivityForResult(intent, 1);			
 
				break;
			}	
			default:
				break;
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, whether the activity closes or a confirmation dialog
		// appears; other keys get the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				// Same unsaved-change check as the title's back button, with its own dialog
				// listeners; any exception simply closes the activity.
				if(this.areaArray != null && AppGlobals.mConstInfo != null){
					this.readInputs();
					if(buildUpdateParams()!=null && AppGlobals.isLogin()){
						this.showAlertDialog("你的资料未保存，是否退出？", new UserInfoFinishListener(this),new UserInfoDismissProgressListener(this));
					}else{
						CommonUtils.closeSoftInputMode(this);
						finish();
					}					
				}else{
					finish();
				}	
			}catch(Exception e){
				this.finish();
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}	
}
