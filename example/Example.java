/*
 * Runs the ORM end to end on a T_BOOK table: it loads the SQL mappings, rebuilds the table and
 * inserts four books, runs a paged and ordered mapped query, then updates and deletes by ID. It
 * also shows that an insert made on a transactional executor disappears after rollback. The single
 * BookDao moves between executors with use and useDefault, and each choice stays in force until it
 * is changed.
 */
import com.alibaba.fastjson.JSONArray;
import com.talroto.orm.dao.Dao;
import com.talroto.orm.executer.SqlExecutor;
import com.talroto.orm.executer.SqlExecutorFactory;
import com.talroto.orm.model.BaseEntity;
import com.talroto.orm.sqlbuilder.OrderSet;
import com.talroto.orm.sqlbuilder.PageSet;
import com.talroto.orm.sqlbuilder.annotated.Entity;
import com.talroto.orm.sqlbuilder.annotated.Field;
import com.talroto.orm.sqlbuilder.mapped.MappingConfigurer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 示例：建表、插入、分页排序查询、更新、删除、事务回滚
 */
public class Example {

    @Entity("T_BOOK")
    public static class Book extends BaseEntity {
        @Field(isPrimaryKey = true, canUpdate = false)
        private Integer id;
        private String title;
        private Integer price;

        public Book() {
        }

        public Book(String title, Integer price) {
            this.title = title;
            this.price = price;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getPrice() {
            return price;
        }

        public void setPrice(Integer price) {
            this.price = price;
        }
    }

    static class BookDao extends Dao<Book> {
    }

    public static void main(String[] args) throws Exception {
        // The mapping location must be set before init, which loads the mapped SQL that
        // booksCheaperThan and countBooks name.
        MappingConfigurer.setMappingLocation("example");
        MappingConfigurer.init();
        BookDao dao = new BookDao();
        // Dropping and recreating the table restarts AUTO_INCREMENT, so the four books always get
        // IDs 1 to 4 and the later lookups by ID 2 and 4 hit the same rows on every run.
        dao.getCurrentExecutor().update("DROP TABLE IF EXISTS T_BOOK");
        dao.getCurrentExecutor().update("CREATE TABLE T_BOOK (ID INT AUTO_INCREMENT PRIMARY KEY, TITLE VARCHAR(50), PRICE INT)");
        System.out.println("inserted: " + dao.insert(Arrays.asList(
                new Book("红楼梦", 45), new Book("西游记", 38), new Book("水浒传", 40), new Book("三国演义", 52))));

        // 价格低于50的书，按书名（GBK 拼音序）排序，取第1页、每页2条
        PageSet page = new PageSet(1, 2);
        Map<String, Object> params = new HashMap<>();
        params.put("maxPrice", 50);
        // The query writes the total match count into page, so getRecordCount is only meaningful
        // after this call.
        JSONArray rows = dao.getJSONArray("booksCheaperThan", params, page, new OrderSet("title"));
        System.out.println("page 1: " + rows);
        System.out.println("record count: " + page.getRecordCount());

        Book book = dao.getEntityByID(2);
        book.setPrice(35);
        System.out.println("updated: " + dao.update(book) + ", price now " + dao.getEntityByID(2).getPrice());
        System.out.println("deleted: " + dao.delete(4));

        SqlExecutor tx = SqlExecutorFactory.getSqlExecutor(Dao.DEFAULT_PREFIX);
        tx.enableTransaction();
        dao.use(tx).insert(new Book("临时", 1));
        tx.rollback();
        tx.close();
        // dao is still bound to tx after use(tx), so useDefault is needed here; four inserted
        // minus the one deleted leaves 3 books once the rollback has dropped the temporary one.
        System.out.println("after rollback: " + dao.useDefault().getScalar("countBooks", null, Integer.class) + " books");

        // 映射文件的监视线程不会自行结束
        System.exit(0);
    }
}
