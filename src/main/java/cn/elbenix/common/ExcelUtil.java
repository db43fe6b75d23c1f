/*
 * Writes tabular data to an .xls (HSSF) workbook on an output stream, and reads the first sheet of
 * an .xls workbook back as a grid of strings. Every writing overload ends in excel(OutputStream,
 * Object[][], Integer[]). The map form picks values by key order and the list form turns each list
 * into an array. The array form then builds one sheet named "sheet1", writes it and closes the
 * stream. The two reading overloads take a File or an InputStream and turn each cell into text
 * through stringVal, which formats dates with DateUtil and plain numbers with V.FTM_INT.
 */
package cn.elbenix.common;

import cn.elbenix.common.bean.V;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 *
 * <p>Description:服务器用的Excel工具类</p>
 */
public class ExcelUtil {

    /**
     * Each map becomes one row by looking up the keys of args in order, with titles as row 0; e.g.
     * args {"name","age"} and map {name=A, age=3} give the row {"A",3}, and a missing key gives
     * null, which is written as an empty cell. The titles array replaces the allocated header row
     * as it is, so its own length decides how many header cells appear.
     */
    public static void excel(OutputStream os, String[] args, String[] titles, Integer[] widths,
            List<Map<String, Object>> list) {
        Object[][] objs = new Object[list.size() + 1][args.length];
        objs[0] = titles;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            Object[] obj = new Object[args.length];
            for (int k = 0; k < obj.length; k++) {
                obj[k] = map.get(args[k]);
            }
            objs[i + 1] = obj;
        }
        ExcelUtil.excel(os, objs, widths);
    }

    public static void excel(OutputStream os, List<List<Object>> objs) {
        excel(os, objs, null);
    }

    /**
     * Each inner list becomes its own row array, so rows may differ in length; a null widths
     * leaves every column at the sheet default.
     */
    public static void excel(OutputStream os, List<List<Object>> objs, Integer[] widths) {
        Object[][] datas = new Object[objs.size()][];
        for (int i = 0; i < datas.length; i++) {
            datas[i] = objs.get(i).toArray();
        }
        excel(os, datas, widths);
    }

    public static void excel(OutputStream os, Object[][] objs) {
        excel(os, objs, null);
    }

    /**
     * Widths are applied by column index in POI units of 1/256 of a character, and a null entry
     * leaves that column at its default.
     */
    public static void excel(OutputStream os, Object[][] objs, Integer[] widths) {
        try {
            HSSFWorkbook wb = new HSSFWorkbook();
            HSSFSheet sheet = wb.createSheet("sheet1");

            if (widths != null) {
                for (int i = 0; i < widths.length; i++) {
                    if (widths[i] != null) {
                        sheet.setColumnWidth(i, widths[i]);
                    }
                }
            }

            for (int row_index = 0; row_index < objs.length; row_index++) {
                HSSFRow row = sheet.createRow(row_index);
                // Each row is written up to its own length, so ragged rows come out as they are
                // and no padding cells are created.
                for (int cell_index = 0; row_index < objs.length && cell_index < objs[row_index].length; cell_index++) {
                    HSSFCell cell = row.createCell(cell_index);

                    Object obj = objs[row_index][cell_index];
                    // Null turns into an empty string so getClass below can be called and the cell
                    // comes out blank.
                    obj = obj == null ? "" : obj;
                    Class<?> type = obj.getClass();
                    // Only the exact Date class matches, so Date subclasses fall through to
                    // String.valueOf; every cell, numbers included, is stored as text.
                    if (type == Date.class) {
                        cell.setCellValue(DateUtil.format((Date) obj));
                    } else {
                        cell.setCellValue(String.valueOf(obj));
                    }
                }
            }
            // The caller's stream is closed after writing, so it cannot be reused; any failure in
            // this block is rethrown as a RuntimeException with the message "Util.excel".
            wb.write(os);
            os.close();
        } catch (Exception e) {
            throw new RuntimeException("Util.excel", e);// 打包异常
        }
    }

    public static String[][] excel(File file) {
        String[][] datas = null;
        try {
            HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file));// 读取文件
            HSSFSheet sheet = wb.getSheetAt(0);// 取第一个Sheet页

            // getLastRowNum is zero-based, so adding 1 gives the row count. A row absent from the
            // sheet comes back null, the call on it throws, the warning is logged, and datas[i]
            // stays null. getLastCellNum is one past the last cell index, so each array holds
            // exactly that row's cells.
            datas = new String[sheet.getLastRowNum() + 1][];
            for (int i = 0; i < datas.length; i++) {
                Row row = sheet.getRow(i);
                try {
                    datas[i] = new String[row.getLastCellNum()];
                    for (int k = 0; k < datas[i].length; k++) {
                        Cell cell = row.getCell(k);
                        datas[i][k] = stringVal(cell);
                    }
                } catch (Exception e) {
                    V.logger.warn("Excel row is null");// 打印警报
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return datas;
    }

    /**
     * Same steps as the File version, with the workbook read straight from the given stream.
     */
    public static String[][] excel(InputStream is) {
        String[][] datas = null;
        try {
            HSSFWorkbook wb = new HSSFWorkbook(is);// 读取文件
            HSSFSheet sheet = wb.getSheetAt(0);// 取第一个Sheet页

            datas = new String[sheet.getLastRowNum() + 1][];
            for (int i = 0; i < datas.length; i++) {
                Row row = sheet.getRow(i);
                try {
                    datas[i] = new String[row.getLastCellNum()];
                    for (int k = 0; k < datas[i].length; k++) {
                        Cell cell = row.getCell(k);
                        datas[i][k] = stringVal(cell);
                    }
                } catch (Exception e) {
                    V.logger.warn("Excel row is null");// 打印警报
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return datas;
    }

    /*** 确定EXCEL单元类型，返回String值 */
    private static String stringVal(Cell cell) {
        // A null cell throws inside this try and yields null, so holes inside a row become null
        // entries, while blank and error cells become empty strings.
        try {
            // 处理excel表格
            int cellType = cell.getCellType();
            if (cellType == HSSFCell.CELL_TYPE_NUMERIC) {
                // Date-formatted numeric cells hold a day serial number that is converted to a
                // Date and formatted by DateUtil; other numbers go through V.FTM_INT.
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    return DateUtil.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
                } else {
                    return String.valueOf(V.FTM_INT.format((cell.getNumericCellValue())));
                }
            } else if ((cellType == HSSFCell.CELL_TYPE_STRING)) {
                return String.valueOf(cell.getRichStringCellValue());
            } else if (cellType == HSSFCell.CELL_TYPE_FORMULA) {
                // a formula with a text result has no numeric value and is read as text below
                String value = cell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_NUMERIC
                        ? String.valueOf(cell.getNumericCellValue()) : "NaN";
                // A numeric cached result goes through String.valueOf(double), so 3 becomes "3.0",
                // unlike plain numeric cells.
                if (value.equals("NaN")) {
                    value = String.valueOf(cell.getRichStringCellValue());
                }
                return value;
            } else if (cellType == HSSFCell.CELL_TYPE_BOOLEAN) {
                return String.valueOf(cell.getBooleanCellValue());
            } else if (cellType == HSSFCell.CELL_TYPE_BLANK) {
                return "";
            } else if (cellType == HSSFCell.CELL_TYPE_ERROR) {
                return "";
            } else {
                // Any other cell type is read as rich text.
                return String.valueOf(cell.getRichStringCellValue());
            }
        } catch (Exception e) {
            return null;
        }
    }
}
