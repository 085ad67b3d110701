/*
 * Pairs a presenter that creates a regular or VIP order for a product type, id and amount and
 * starts payment with a view that receives the order info for one of two payment channels and
 * reports loading and completion.
 */
package com.weldemex.kuozhi.clean.module.order.payments;

import com.weldemex.kuozhi.clean.module.base.BasePresenter;
import com.weldemex.kuozhi.clean.module.base.BaseView;

interface PaymentsContract {
    interface Presenter extends BasePresenter {

        void createOrderAndPay(String productType, String productId, float payNum);

        void createVipOrderAndPay(String productType, String productId, float payNum);

    }

    interface View extends BaseView<Presenter> {
        void showLoadDialog(boolean isShow);

        void onWxPay(String orderInfo);

        void onPayFinish();

        void onAlipay(String orderInfo);

        void showLearnDialog();

        void showWxpayNotSupportToast();
    }
}
