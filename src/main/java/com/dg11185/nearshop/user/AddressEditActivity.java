/*
 * Lets the user create a new delivery address or edit an existing one, then sends it to the
 * server. onCreate runs initData, initUI and combine in that order: initData picks the working
 * address (a copy of a cached entry, or a blank one), initUI binds the views, and combine loads
 * the provinces and fills the form. The three spinners cascade through onItemSelected, where each
 * selection loads the next level's list from CityDao and writes the chosen name into address. Each
 * selection also updates area and the postcode field. Saving validates the fields in checkData,
 * then doAdd or doAlter posts the request and finishes with RESULT_OK on success.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.DataBuilder;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.db.bean.City;
import com.dg11185.nearshop.db.dao.CityDao;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Address;
import com.dg11185.nearshop.net.support.AddAddressHttpIn;
import com.dg11185.nearshop.net.support.AddAddressHttpOut;
import com.dg11185.nearshop.net.support.AlterAddressHttpIn;
import com.dg11185.nearshop.net.support.AlterAddressHttpOut;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressEditActivity extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    private Spinner sp_provence;
    private Spinner sp_city;
    private Spinner sp_county;
    private EditText et_name;
    private EditText et_tel;
    private EditText et_detail;
    private EditText et_code;
    private Button btn_save;
    private CheckBox cb_default;

    /**
     * Each list backs the spinner of the same level; cityList and countyList are replaced whenever
     * their parent level is selected, so a position reported by a spinner indexes the list
     * currently set on it.
     */
    private List<City> provinceList;
    private List<City> cityList;
    private List<City> countyList = new ArrayList<City>();

    /**
     * orgAddress is the cached entry being edited and is left untouched until the server accepts
     * the change; address is the working copy that the form reads and writes, and an id of 0 marks
     * it as new.
     */
    private Address orgAddress;
    private Address address;
    /**
     * Region from the most recent spinner selection (province, city or county); its area code
     * becomes address.areaNum and its name is sent as areaName.
     */
    private City area;

    private String areaId;// 周边传递过来的区域编号，以便定位到所需区域

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);

        initData();
        initUI();
        combine();
    }

    private void initData() {
        // A missing extra gives 0 and means a new address; a positive id must be present in
        // DataBuilder.ADDRESS_MAP, since the entry found there is cloned right away.
        int addressId = getIntent().getIntExtra("ADDRESS_ID", 0);
        areaId = getIntent().getStringExtra("AREA_ID");

        TextView title = (TextView) findViewById(R.id.titlebar_title);
        title.setText(R.string.activity_address_new);

        if (addressId > 0) {
            try {
                orgAddress = DataBuilder.ADDRESS_MAP.get(addressId);
                // Edits go to a clone so that leaving without saving keeps the cached address as
                // it was; if cloning is unsupported, the copy constructor builds the working copy,
                // but the title then keeps the new-address text.
                address = orgAddress.clone();
                title.setText("修改收货地址");
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                address = new Address(orgAddress);
            }
        } else {
            address = new Address();
        }
    }

    private void initUI() {
        et_name = (EditText) findViewById(R.id.address_user_name);
        et_tel = (EditText) findViewById(R.id.address_user_tel);
        et_detail = (EditText) findViewById(R.id.address_detail);
        et_code = (EditText) findViewById(R.id.address_code);

        sp_provence = (Spinner) findViewById(R.id.address_provence);
        sp_city = (Spinner) findViewById(R.id.address_city);
        sp_county = (Spinner) findViewById(R.id.address_county);

        btn_save = (Button) findViewById(R.id.address_save);

        sp_provence.setOnItemSelectedListener(this);
        sp_city.setOnItemSelectedListener(this);
        sp_county.setOnItemSelectedListener(this);

        cb_default = (CheckBox) findViewById(R.id.address_default);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.address_save).setOnClickListener(this);

        provinceList = CityDao.getInstance().getChildCity(1);// 上级id为1，获取省列表
        // Setting the adapter makes the province spinner report a selection, which loads the city
        // list; the city and county spinners are filled only through that cascade in
        // onItemSelected.
        sp_provence.setAdapter(new ArrayAdapter<City>(this, R.layout.item_address_city,
                R.id.item_address_city, provinceList));

        if (address != null) {
            // 填充文字
            et_name.setText(address.userName);
            et_tel.setText(address.userTel);
            et_detail.setText(address.detail);
            et_code.setText(address.postCode);
            sp_provence.setSelection(getPosition(provinceList, address.province));

            // 这里主要根据周边传递过来的区域信息供定位准备
            if (address.id == 0 && areaId != null && areaId.length() > 0) { // 当从周边切换过来时
                // A passed-in location is matched by prefix: the first 5 characters against
                // province area codes, the first 10 against city codes, and the whole id against
                // county codes.
                String provinceAreaNum = areaId.substring(0, 5);
                sp_provence.setSelection(getPositionByAreaId(provinceList, provinceAreaNum));
                sp_provence.setEnabled(false); // 限制非法操作
            } else {
                sp_provence.setSelection(getPosition(provinceList, address.province));
            }
            // 默认地址与否
            cb_default.setChecked(address.isDefault);
        }
    }

    /**
     * Returns the index of the first entry whose name equals name, or 0 when name is null or
     * absent, so an unknown region falls back to the first item; for names [A, B, C], "C" gives 2
     * and "D" gives 0.
     */
    private int getPosition(List<City> cityList, String name) {
        if (name != null) {
            for (int i = 0; i < cityList.size(); i++) {
                City city = cityList.get(i);
                if (city.name.equals(name)) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Same lookup as getPosition but compares each entry's area code, again falling back to 0;
     * every entry in the list needs a non-null area because equals is called on it.
     */
    private int getPositionByAreaId(List<City> cityList, String areaId) {
        if (areaId != null) {
            for (int i = 0; i < cityList.size(); i++) {
                City city = cityList.get(i);
                if (city.area.equals(areaId)) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * 省、市、区选择器选择监听
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == sp_provence) { // 省
            City province = provinceList.get(position);
            cityList = CityDao.getInstance().getChildCity(province.id);// 根据省获得城市列表

            if (province.code != null) {
                et_code.setText(province.code); // 设置邮编，地区没有邮编则清空
            } else {
                et_code.setText("");
            }

            if (cityList.size() > 0) { // 城市列表不为空则先设置当前地址里的市
                sp_city.setAdapter(new ArrayAdapter<City>(this, R.layout.item_address_city,
                        R.id.item_address_city, cityList)); // 设置新市列表
                // 同上
                if (address.id == 0 && areaId != null && areaId.length() > 5) { // 当从周边切换过来时
                    // A city prefix exists only when areaId is longer than 5 characters; its first
                    // 10 characters pick the city, and the spinner is locked like the province
                    // one.
                    String cityAreaNum = areaId.substring(0, 10);
                    sp_city.setSelection(getPositionByAreaId(cityList, cityAreaNum));
                    sp_city.setEnabled(false);
                } else {
                    sp_city.setSelection(getPosition(cityList, address.city));
                }
            } else { // 城市列表为空则设置地址为空
                // With no cities, both lower spinners get empty lists and address drops its city
                // and county, so values from the previously selected province don't remain in it.
                sp_city.setAdapter(new ArrayAdapter<City>(this, R.layout.item_address_city,
                        R.id.item_address_city, cityList));
                countyList.clear();
                sp_county.setAdapter(new ArrayAdapter<City>(this, R.layout.item_address_city,
                        R.id.item_address_city, countyList));
                address.city = "";
                address.county = null;
            }
            // area moves to the province here; a following city or county selection replaces it
            // with that deeper region.
            address.province = province.name;
            area = province;
        } else if (parent == sp_city) { // 市
            City city = cityList.get(position);
            countyList = CityDao.getInstance().getChildCity(city.id); // 根据市获得区列表

            // Unlike the province branch, a city without a postcode leaves et_code unchanged, so
            // it keeps the province's code.
            if (city.code != null) {
                et_code.setText(city.code); // 设置邮编
            }

            if (countyList.size() > 0) { // 区列表不为空则设置当前地址区
                sp_county.setAdapter(new ArrayAdapter<City>(this, R.layout.item_address_city,
                        R.id.item_address_city, countyList));

                // 同上
                if (address.id == 0 && areaId != null && areaId.length() > 10) { // 当从周边切换过来时
                    // When areaId is longer than 10 characters, the whole id is compared with each
                    // county's own area code.
                    sp_county.setSelection(getPositionByAreaId(countyList, areaId));
                    sp_county.setEnabled(false);
                } else {
                    sp_county.setSelection(getPosition(countyList, address.county));
                }
            } else { // 区列表为空则设置地址为空
                sp_county.setAdapter(new ArrayAdapter<City>(this, R.layout.item_address_city,
                        R.id.item_address_city, countyList));
                address.county = null;
            }
            address.city = city.name;
            area = city;
        } else { // 区
            // Reached only for sp_county, whose adapter wraps countyList, so the position indexes
            // that list.
            City county = countyList.get(position);
            address.county = county.name;
            area = county;
            if (county.code != null) {
                et_code.setText(county.code); // 设置邮编
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        // Save and the back arrow both route here; back finishes without setting a result.
        switch (v.getId()) {
            case R.id.address_save:
                checkData();
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    /**
     * Copies each field into address and stops at the first failing rule with a toast and focus on
     * that field: name at least 2 characters, phone at least 7, detail at least 5, postcode
     * exactly 6. For example a postcode of "12345" has length 5 and is rejected. Only when all
     * pass are areaNum and isDefault set and the request picked by address.id.
     */
    private void checkData() {
        address.userName = et_name.getText().toString();
        if (address.userName.length() == 0) {
            Tools.showToast("请填写收件人");
            et_name.requestFocus();
            return;
        }
        if (address.userName.length() < 2) {
            Tools.showToast("收件人不少于2字");
            et_name.requestFocus();
            return;
        }

        address.userTel = et_tel.getText().toString();
        if (address.userTel.length() == 0) {
            Tools.showToast("请填写收件人电话");
            et_tel.requestFocus();
            return;
        }
        if (address.userTel.length() < 7) {
            Tools.showToast("请正确填写电话");
            et_tel.requestFocus();
            return;
        }

        address.detail = et_detail.getText().toString();
        if (address.detail.length() == 0) {
            Tools.showToast("请填写收件地址");
            et_detail.requestFocus();
            return;
        }
        if (address.detail.length() < 5) {
            Tools.showToast("收件地址不少于5字");
            et_detail.requestFocus();
            return;
        }

        address.postCode = et_code.getText().toString();
        if (address.postCode.length() == 0) {
            Tools.showToast("请填写邮政编码");
            et_code.requestFocus();
            return;
        }
        if (address.postCode.length() != 6) {
            Tools.showToast("请正确填写邮政编码");
            et_code.requestFocus();
            return;
        }

        // area is assigned only by the spinner selection callbacks, so a region must have been
        // selected before save is pressed.
        address.areaNum = area.area;
        address.isDefault = cb_default.isChecked();

        if (address.id == 0) { // 新建收货地址
            doAdd();
        } else { // 修改收货地址
            doAlter();
        }
    }

    private void doAdd() {
        // The button stays disabled while the request is pending and is re-enabled only on
        // failure; on success the activity finishes instead.
        btn_save.setEnabled(false);

        AddAddressHttpIn in = new AddAddressHttpIn();
        in.addData("memberId", UserData.getInstance().id, true);
        in.addData("areaNum", address.areaNum, true);
        in.addData("provinceName", address.province, true);
        in.addData("address", address.detail, true);
        in.addData("contacts", address.userName, true);
        in.addData("mobilePhone", address.userTel, true);
        in.addData("postCode", address.postCode, true);
        // sortNum carries the default flag: 1 for the default address, 0 otherwise.
        in.addData("sortNum", address.isDefault ? 1 : 0, true);
        // cityName is skipped only for a null city; after a province with no cities, city is the
        // empty string and is still sent.
        if (address.city != null) {
            in.addData("cityName", address.city, true);
        }
        if (address.county != null) {
            // The county name is read from area rather than address.county; selecting a county
            // sets both together.
            in.addData("areaName", area.name, true);
        }
        in.setActionListener(new HttpIn.ActionListener<AddAddressHttpOut>() {
            @Override
            public void onSuccess(AddAddressHttpOut result) {
                Tools.showToast("添加成功");

                // 保存返回的id
                address.id = result.id;
                // The address registered in DataBuilder already carries the server id assigned on
                // the line above.
                DataBuilder.addAddress(address);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
                btn_save.setEnabled(true);
            }
        });
        HttpClient.post(in);
    }

    private void doAlter() {
        btn_save.setEnabled(false);

        AlterAddressHttpIn in = new AlterAddressHttpIn();
        in.addData("memberId", UserData.getInstance().id, true);
        // The existing id identifies which record the server changes; unlike doAdd, cityName below
        // is sent without a null check.
        in.addData("id", address.id, true);
        in.addData("areaNum", address.areaNum, true);
        in.addData("provinceName", address.province, true);
        in.addData("cityName", address.city, true);
        in.addData("address", address.detail, true);
        in.addData("contacts", address.userName, true);
        in.addData("mobilePhone", address.userTel, true);
        in.addData("postCode", address.postCode, true);
        in.addData("sortNum", address.isDefault ? 1 : 0, true);
        if (address.county != null) {
            in.addData("areaName", area.name, true);
        }
        in.setActionListener(new HttpIn.ActionListener<AlterAddressHttpOut>() {
            @Override
            public void onSuccess(AlterAddressHttpOut result) {
                Tools.showToast("修改成功！");

                // Only now is the cached original updated from the working copy, so a failed
                // request leaves the cache as it was.
                orgAddress.setAddress(address);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
                btn_save.setEnabled(true);
            }
        });
        HttpClient.post(in);
    }
}
