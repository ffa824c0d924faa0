package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

/**
 * Stand-in for the host platform: a validator that keeps its messages, each with its level, and
 * the bills with an error.
 */
public abstract class AbstractValidator {
    public ExtendedDataEntity[] dataEntities;
    public final List<String> messages = new ArrayList<>();
    public final Set<ExtendedDataEntity> failed = new HashSet<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        messages.add("error: " + message);
        failed.add(entity);
    }

    public void addWarningMessage(ExtendedDataEntity entity, String message) {
        messages.add("warning: " + message);
    }
}
