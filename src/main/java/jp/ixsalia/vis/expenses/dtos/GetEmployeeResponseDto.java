/*
 * Maps an employee list response; each Employee gives id, code and the name split into lastName
 * and firstName.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetEmployeeResponseDto extends ResponseDto implements Cloneable {
    public static class Employee implements Serializable {
        @SerializedName("lastName")
        public String lastName;

        @SerializedName("code")
        public String code;

        @SerializedName("id")
        public int id;

        @SerializedName("firstName")
        public String firstName;

    }

    /**
     * Null, not empty, when the response has no data key.
     */
    @SerializedName("data")
    public ArrayList<Employee> data;
}
