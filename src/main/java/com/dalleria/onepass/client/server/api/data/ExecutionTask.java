/*
 * Task entry exposing an order key, job, transaction type, FIDO client type, transaction text and
 * a list of AdditionalTask entries through getters. Tasks sort by their order string.
 * AdditionalTask holds its own order and job, plus secure channel fields that have no accessors.
 */
package com.dalleria.onepass.client.server.api.data;

/**
 * order 순으로 정렬되는 실행 작업 정보
 */
public final class ExecutionTask implements Comparable<ExecutionTask> {

    private String order;
    private String job;
    private String transType;
    private String fidoClientType;
    private String transaction;
    private AdditionalTask[] appendJobLists;

    public final String getOrder() {
        return order;
    }

    public final String getJob() {
        return job;
    }

    public final String getFidoClientType() {
        return fidoClientType;
    }

    public final String getTransType() {
        return transType;
    }

    public final String getTransaction() {
        return transaction;
    }

    public final AdditionalTask[] getAppendJobLists() {
        return appendJobLists;
    }

    @Override
    public int compareTo(ExecutionTask o) {
        // Compares order as text, not as a number: "10" sorts before "9" because '1' precedes '9';
        // a null order on either side throws NullPointerException.
        return this.order.compareTo(o.order);
    }

    /**
     * Not Comparable, so a list of these cannot be sorted by its order without a separate
     * comparator.
     */
    public static final class AdditionalTask {
        private String order;
        private String transaction;
        private String job;
        private String secureChannelVersion;
        private SecureChannel secureChannel;

        public final String getOrder() {
            return order;
        }

        public final String getJob() {
            return job;
        }
    }
}
