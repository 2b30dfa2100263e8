/*
 * A store product whose purchase details are set through setters and read back through the
 * getters.
 */
package ch.zenmetec.canora.billing;

/**
 * A product of the app store; its name is the product id.
 */
public interface Item {
    String getName();

    String getToken();

    String getOrderId();

    void setToken(String token);

    void setPurchased(Boolean purchased);

    void setOrderId(String orderId);

    void setSignature(String signature);
}
