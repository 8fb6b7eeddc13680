/*
 * Parses a payment result string of semicolon-separated key={value} segments and keeps only the
 * value of the resultStatus segment, which stays null when no segment matches.
 */
package com.dg11185.alipay;

/**
 * 支付宝返回结果：resultStatus={..};result={..};memo={..}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus={")) {
                // Cuts from after the opening brace to the last closing brace, so
                // "resultStatus={abc}" yields "abc".
                resultStatus = param.substring("resultStatus={".length(), param.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
