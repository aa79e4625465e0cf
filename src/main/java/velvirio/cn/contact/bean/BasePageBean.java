/*
 * Reply of the contacts API carrying one page of a paged list (see Page).
 */
package velvirio.cn.contact.bean;

import java.util.List;

public class BasePageBean<T> {

    private int code;
    private String message;
    private Page<T> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Page<T> getData() {
        return data;
    }

    public void setData(Page<T> data) {
        this.data = data;
    }

    /** One page: its number, the page count, the total row count and the rows. */
    public static class Page<T> {
        private int pageNum;
        private int pages;
        private int total;
        private List<T> list;

        public int getPageNum() {
            return pageNum;
        }

        public int getPages() {
            return pages;
        }

        public int getTotal() {
            return total;
        }

        public List<T> getList() {
            return list;
        }
    }

}
