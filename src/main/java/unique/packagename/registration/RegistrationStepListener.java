package unique.packagename.registration;

/**
 * Callbacks for four registration steps, A to D.
 */
public interface RegistrationStepListener {
    void onStepA();

    void onStepB();

    void onStepC();

    void onStepD();
}
