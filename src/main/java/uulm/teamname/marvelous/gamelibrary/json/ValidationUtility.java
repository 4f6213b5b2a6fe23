package uulm.teamname.marvelous.gamelibrary.json;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Checks objects against their jakarta.validation constraints.
 */
public class ValidationUtility {
    private static final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * Validates an object, such as a parsed message or config.
     *
     * @param object The object to validate.
     * @return An empty Optional if the object meets its constraints, else the violations in one
     * readable string.
     */
    public static Optional<String> validate(Object object) {
        // A null object is not expected here.
        Set<ConstraintViolation<Object>> violations = validator.validate(object);
        if (violations.isEmpty()) {
            return Optional.empty();
        }
        // Sorted because a Set has no fixed order, so the same violations always give the same
        // string, joined by ", ".
        return Optional.of(violations.stream()
                .map(violation -> violation.getPropertyPath() + " " + violation.getMessage())
                .sorted()
                .collect(Collectors.joining(", ")));
    }
}
