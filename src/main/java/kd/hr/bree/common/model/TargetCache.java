/*
 * A target of a policy. equals and hashCode use only targetId, so two targets with the same id but
 * a different number or expression count once in a set, and the first one added stays.
 */
package kd.hr.bree.common.model;

import java.util.Objects;

/**
 * 指标缓存，按指标id判等
 */
public class TargetCache {

    private Long targetId;

    private String number;

    // 函数指标表达式
    private String expression;

    public TargetCache(Long targetId, String number, String expression) {
        this.targetId = targetId;
        this.number = number;
        this.expression = expression;
    }

    public Long getTargetId() {
        return targetId;
    }

    public String getNumber() {
        return number;
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TargetCache && Objects.equals(targetId, ((TargetCache) o).targetId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(targetId);
    }
}
