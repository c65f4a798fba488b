package unique.packagename.features.policies;

/**
 * Storage of the per-chat policies, one row per (identify, type).
 */
public interface PolicyRepository {
    void insert(Policy policy);

    void update(Policy policy);

    Policy loadPolicy(String identify, int type);
}
