package kd.bos.entity.validate;

/**
 * Stand-in for the host platform: bill status A, a bill that is only saved.
 */
public enum BillStatus {
    A
}
