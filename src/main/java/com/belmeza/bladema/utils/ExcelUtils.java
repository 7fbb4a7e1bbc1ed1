/*
 * Writes the device list held in DeviceMagActivity.deviceListTemp to an .xls workbook using jxl: a
 * header row of localized titles, then one row per device. Owner, unit, group and device type ids
 * are turned into names by scanning the static account, unit, group and type lists; an id with no
 * match leaves its cell empty. A short toast reports success or, on any exception, failure, and in
 * both cases carries the file path.
 */
package com.belmeza.bladema.utils;

import android.os.Environment;

import com.belmeza.bladema.R;
import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.DeviceResponse;
import com.belmeza.bladema.response.GroupResponse;
import com.belmeza.bladema.response.UnitResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Exports the devices on screen (DeviceMagActivity.deviceListTemp) to
 * /sdcard/bladema/device_yyyyMMddHHmmss.xls, with the columns of a list row.
 */
public class ExcelUtils {

    /**
     * Header string resources in column order; the row array built for each device must keep the
     * same 14 positions.
     */
    private static final int[] TITLES = {R.string.device_id, R.string.device_name, R.string.device_sn,
            R.string.device_number_in, R.string.device_sim, R.string.device_renew_date,
            R.string.device_server_date, R.string.device_register_date, R.string.device_remark,
            R.string.device_user, R.string.device_unit, R.string.device_group, R.string.device_calls,
            R.string.device_type};

    public static void createData(DeviceMagActivity activity) {
        File dir = new File(Environment.getExternalStorageDirectory(), "bladema");
        File file = new File(dir, "device_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".xls");
        try {
            // The result of mkdirs is not checked; if the directory cannot be made, createWorkbook
            // fails and the catch below reports it.
            dir.mkdirs();
            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(Tools.getString(R.string.device_management), 0);
            for (int i = 0; i < TITLES.length; i++) {
                sheet.addCell(new Label(i, 0, Tools.getString(TITLES[i])));
            }
            for (int r = 0; r < DeviceMagActivity.deviceListTemp.size(); r++) {
                DeviceResponse.DeviceQuery.Device device = DeviceMagActivity.deviceListTemp.get(r);
                // The last five cells start empty and are filled by the lookups below. Each scan
                // runs through its whole list, so when two entries share an id the last one wins.
                String[] row = {String.valueOf(device.getDeviceId()), device.getDeviceName(), device.getDeviceSN(),
                        device.getDeviceNumberIn(), device.getDeviceSIM(), device.getDeviceRenew(),
                        device.getDeviceServer(), device.getDeviceRegister(), device.getDeviceRemark(),
                        "", "", "", "", ""};
                for (AccountResponse.AccountManagementQuery.Account account : AccountResponse.AccountManagementQuery.threeAccounts) {
                    if (account.getAccountId() == device.getDeviceUserId()) {
                        row[9] = account.getAccountName();
                    }
                }
                for (UnitResponse.UnitQuery.Unit unit : UnitResponse.UnitQuery.units) {
                    if (unit.getUnitId() == device.getDeviceUnitId()) {
                        row[10] = unit.getUnitName();
                    }
                }
                for (GroupResponse.GroupQuery.Group group : GroupResponse.GroupQuery.groups) {
                    if (group.getGroupId() == device.getDeviceGroupId()) {
                        row[11] = group.getGroupName();
                    }
                }
                // Call state 0 is off and 1 is on; any other value leaves the cell empty.
                if (device.getDeviceCallsPer() == 0) {
                    row[12] = Tools.getString(R.string.device_calls_off);
                } else if (device.getDeviceCallsPer() == 1) {
                    row[12] = Tools.getString(R.string.device_calls_on);
                }
                for (DeviceResponse.DeviceTypeQuery.DeviceType type : DeviceResponse.DeviceTypeQuery.deviceTypes) {
                    if (type.getDeviceTypeId() == device.getDeviceType()) {
                        row[13] = type.getDeviceTypeName();
                    }
                }
                for (int c = 0; c < row.length; c++) {
                    // Getters may return null; those cells are written as empty strings.
                    sheet.addCell(new Label(c, r + 1, row[c] == null ? "" : row[c]));
                }
            }
            // The sheet reaches the file through write followed by close; the success toast comes
            // only after both.
            workbook.write();
            workbook.close();
            T.showShort(activity, String.format(Tools.getString(R.string.device_export_suc), file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(activity, String.format(Tools.getString(R.string.device_export_fail), file.getAbsolutePath()));
        }
    }
}
