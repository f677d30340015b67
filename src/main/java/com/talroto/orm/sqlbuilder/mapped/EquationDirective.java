/*
 * A FreeMarker directive. It splits its rendered body on commas into names, and for each name that
 * is a key of data it writes a formatted fragment and records bind values in params, in output
 * order. Each name is formatted with f (default %S = ?, which upper-cases it). Fragments are
 * joined by s plus a space, and the p format may wrap the result. An array value repeats the
 * fragment once per element. setData must be called before rendering; it clears the earlier
 * parameters.
 */
package com.talroto.orm.sqlbuilder.mapped;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateScalarModel;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 声明：${equlation(fields) f='%S = ?' s=','}<br>
 * Name: equation <br>
 * params: <br>
 *   p: prefix format<br>
 *   s: separator<br>
 *   f: format<br>
 *
 * What:拼接非空字段及相应占位符<br>
 *  Used in ftl
 * @see MappingConfigurer
 */
public class EquationDirective implements TemplateDirectiveModel {
    public static final String PARAM_PREFIX = "p";// pre field summary
    public static final String PARAM_SEPARATOR = "s";// separator
    public static final String PARAM_FORMAT = "f";// format
    private Map<String, Object> data;
    /**
     * Accumulates across every call of the directive within one template run, so parameters from
     * several clauses come out in SQL order.
     */
    private final List<Object> params = new ArrayList<Object>();
    public Map<String, Object> getData() {
        return data;
    }
    public void setData(Map<String, Object> data) {
        this.data = data;
        params.clear();
    }

    public List<Object> getParams() {
        return params;
    }

    @Override
    public void execute(Environment env, Map map, TemplateModel[] loopVals, TemplateDirectiveBody body)
            throws TemplateException, IOException {
        StringWriter sw = new StringWriter();
        StringBuilder out = new StringBuilder();
        TemplateScalarModel arg = (TemplateScalarModel) map.get(PARAM_SEPARATOR);
        String separator = ",";
        String format = "%S = ?";
        if (arg != null) {
            separator = arg.getAsString();
        }
        arg = (TemplateScalarModel) map.get(PARAM_FORMAT);
        if (arg != null) {
            format = arg.getAsString();
        }
        // Without a ? in the format, non-array values add no parameter, but array elements are
        // still added.
        boolean needParam = format.contains("?");
        body.render(sw);
        Object value;
        for (String name : sw.toString().split(",")) {
            name = name.trim();
            if (data.containsKey(name)) {
                value = data.get(name);
                // Example: names a, b with data {a=1, b=[x,y]} and default options give A = ?, B =
                // ?, B = ? with params 1, x, y. A key whose value is null still writes a fragment
                // and binds null.
                out.append(String.format(format, name)).append(separator).append(" ");

                if (value != null && value.getClass().isArray()) {
                    Object[] items = (Object[]) value;
                    for (int i = 0; i < items.length; i++) {
                        if (i > 0) {
                            out.append(String.format(format, name)).append(separator).append(" ");
                        }
                        params.add(items[i]);
                    }
                } else if (needParam) {
                    // 集合（IN 语句、批量行）与其他值一样按字段顺序加入
                    params.add(value);
                }
            }
        }
        if (out.length() > 0) {
            // Drops the last separator and the space after it. With s=' AND', the trailing ' AND '
            // is removed.
            out.setLength(out.length() - (separator.length()) - 1); // 删除末尾
            // 将多个字段的表达式合并成带格式的表达式
            arg = (TemplateScalarModel) map.get(PARAM_PREFIX);
            if (arg != null) {// pre field
                // Example: p='WHERE %s' turns A = ? into WHERE A = ?. When no name matched, p is
                // skipped and nothing is written.
                out = new StringBuilder(String.format(arg.getAsString(), out));
            }
        }
        // 没有值是 out.length 为0
        env.getOut().append(out);

    }
}
