/*
 * Shared setup for the tests. Its static block copies the mapping files into a temporary directory
 * and initialises MappingConfigurer there once per JVM. User and UserDao bind the T_USER table,
 * reset rebuilds that table with five rows, and map builds parameter maps from key-value pairs.
 */
package com.talroto.orm;

import com.talroto.orm.dao.Dao;
import com.talroto.orm.executer.SqlExecutor;
import com.talroto.orm.executer.SqlExecutorFactory;
import com.talroto.orm.model.BaseEntity;
import com.talroto.orm.sqlbuilder.annotated.Entity;
import com.talroto.orm.sqlbuilder.annotated.Field;
import com.talroto.orm.sqlbuilder.mapped.MappingConfigurer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 测试共用：映射文件复制到临时目录后初始化一次，T_USER 表每次重建
 */
public final class TestDb {
    public static final Path MAPPING_DIR;

    static {
        try {
            // The temporary copy lets MappingTest rewrite files without touching the sources; the
            // relative path assumes the project root is the working directory.
            MAPPING_DIR = Files.createTempDirectory("mapping");
            for (File f : new File("src/test/resources/mapping").listFiles()) {
                Files.copy(f.toPath(), MAPPING_DIR.resolve(f.getName()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // init runs after the copy so that the mappings load from the temporary directory.
        MappingConfigurer.setMappingLocation(MAPPING_DIR.toString());
        MappingConfigurer.init();
    }

    @Entity("T_USER")
    public static class User extends BaseEntity {
        // 没有 getter/setter，不是列
        public static final String TABLE = "T_USER";
        @Field(isPrimaryKey = true, canUpdate = false)
        private Integer id;
        private String name;
        private Integer age;

        public User() {
        }

        public User(Integer id, String name, Integer age) {
            this.id = id;
            this.name = name;
            this.age = age;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }

    public static class UserDao extends Dao<User> {
    }

    /**
     * 重建 T_USER：a 到 e，ID 1 到 5，年龄 20 到 24
     */
    public static UserDao reset() throws SQLException {
        SqlExecutor ex = SqlExecutorFactory.getSqlExecutor(Dao.DEFAULT_PREFIX);
        // Recreating the table restarts AUTO_INCREMENT, so the seeded IDs are again 1 to 5 and new
        // inserts start at 6.
        ex.update("DROP TABLE IF EXISTS T_USER");
        ex.update("CREATE TABLE T_USER (ID INT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(20), AGE INT)");
        ex.update("INSERT INTO T_USER (NAME, AGE) VALUES ('a', 20), ('b', 21), ('c', 22), ('d', 23), ('e', 24)");
        return new UserDao();
    }

    /**
     * Takes alternating keys and values: map("name", "b", "age", 21) gives {name=b, age=21}; an
     * odd count throws ArrayIndexOutOfBoundsException and a non-String key throws
     * ClassCastException.
     */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
