package com.zendetra.landlordmanage.tools;

import java.io.Serializable;

/**
 * 接口返回结果: the "status" and "result" values of a server reply, as read by JSONCheckError.
 * status is the server's code as text (JSONCheckError uses "-3" for a reply it cannot read, with
 * result then holding the fault message).
 */
public class JSON_Resp implements Serializable {

    private static final long serialVersionUID = 1L;

    //状态码
    private String status;
    //返回内容
    private String result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
