/*
 * Tests the mapped-SQL layer: how EquationDirective renders conditions into findUsers and collects
 * their bind values. It also checks that the watcher picks up an edited mapping file again, even
 * after a broken version was written. The files live in TestDb's temporary copy so they can be
 * rewritten.
 */
package com.talroto.orm;

import static com.talroto.orm.TestDb.map;
import static org.junit.Assert.assertEquals;

import com.talroto.orm.sqlbuilder.mapped.EquationDirective;
import com.talroto.orm.sqlbuilder.mapped.MappingConfigurer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class MappingTest {

    /**
     * The directive is exposed to the template as p and given the same map, so it emits a
     * placeholder and a bind value for each present field; getParams reflects only the latest
     * render.
     */
    private static String render(EquationDirective p, Map<String, Object> map) {
        map.put("p", p);
        p.setData(map);
        return MappingConfigurer.getSql("findUsers", map);
    }

    @Test
    public void directiveRendersSqlAndBindValues() {
        Path dir = TestDb.MAPPING_DIR;
        EquationDirective p = new EquationDirective();
        assertEquals("SELECT ID, NAME, AGE FROM T_USER WHERE NAME = ? AND AGE = ?", render(p, map("name", "b", "age", 21)));
        assertEquals(Arrays.asList("b", 21), p.getParams());

        // 缺少的字段不输出，数组按元素展开
        assertEquals("SELECT ID, NAME, AGE FROM T_USER WHERE AGE = ?", render(p, map("age", 21)));
        assertEquals("SELECT ID, NAME, AGE FROM T_USER WHERE NAME = ? AND NAME = ?", render(p, map("name", new Object[]{"a", "b"})));
        assertEquals(Arrays.asList("a", "b"), p.getParams());
        // 排在其他字段之后的集合也要加入绑定值
        render(p, map("name", "b", "age", Arrays.asList(20, 21)));
        assertEquals(Arrays.asList("b", Arrays.asList(20, 21)), p.getParams());
        assertEquals("SELECT ID, NAME, AGE FROM T_USER ", render(p, map()));
    }

    @Test
    public void changedFileIsReadAgain() throws Exception {
        Path file = TestDb.MAPPING_DIR.resolve("reload.map.xml");
        assertEquals("SELECT 1", MappingConfigurer.getSql("reloadMe"));
        // 先写成坏文件，监视不能因此停止
        Files.write(file, "<dynamic-sql>".getBytes(StandardCharsets.UTF_8));
        Thread.sleep(1000);
        // 覆盖写，不截断文件；FreeMarker 约5秒后才检查模板是否变化
        byte[] changed = "<dynamic-sql><sql id=\"reloadMe\">SELECT 22</sql></dynamic-sql>".getBytes(StandardCharsets.UTF_8);
        // Rewrite the file once a second for up to 20 seconds until getSql returns the new text,
        // which covers the delay before the template update check runs.
        long end = System.currentTimeMillis() + 20000;
        while (!"SELECT 22".equals(MappingConfigurer.getSql("reloadMe")) && System.currentTimeMillis() < end) {
            Files.write(file, changed, StandardOpenOption.WRITE);
            Thread.sleep(1000);
        }
        assertEquals("SELECT 22", MappingConfigurer.getSql("reloadMe"));
    }
}
