/*
 * Reports how an exception order was finished, sending the common params plus transaction id,
 * finish type, reason and pass-through info from an AbsExceptionOrderBean, with no progress
 * dialog.
 */
package com.meltevia.integrate.network.request;

import com.meltevia.integrate.bean.AbsExceptionOrderBean;
import com.meltevia.integrate.network.CommonRequest;

import java.util.Map;

public class AbsExceptionOrderFinishRequest extends CommonRequest {

    private final AbsExceptionOrderBean exceptionOrderBean;

    public AbsExceptionOrderFinishRequest(AbsExceptionOrderBean absExceptionOrderBean) {
        super(null);
        this.exceptionOrderBean = absExceptionOrderBean;
    }

    @Override
    public Map<String, Object> getParams() {

        Map<String, Object> params = getCommonParams();
        params.put("transactionID", exceptionOrderBean.getTransactionId());
        params.put("finishType", exceptionOrderBean.getFinishType());
        params.put("reason", exceptionOrderBean.getReason());
        params.put("exInfo", exceptionOrderBean.getExInfo());

        // Only app, package, finish type, transaction id and timestamp are signed; reason and
        // exInfo travel unsigned.
        params.put("sign", sign(params.get("appId"),
                params.get("packageId"),
                params.get("finishType"),
                params.get("transactionID"),
                params.get("timestamp")));
        return params;
    }

    @Override
    public String getPath() {
        return "/order-abstract/abstract/order/finish";
    }
}
