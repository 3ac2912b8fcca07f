/*
 * Data holder for a branch lookup reply: a success flag, errors, and a Branches object that splits
 * results into all branches, a single branch outside the range and a list within it. Each branch
 * has an id, name, table prefix and table number.
 */
package com.torremex.www.shaheen.items;

import java.util.List;

public class BranchesLocation {

    private Branches Branches;

    private Boolean IsSucceeded;

    /**
     * Lower case unlike the PascalCase fields around it, so default Gson maps it from the key
     * "errors".
     */
    private List<Errors> errors = null;

    public class Branches {

        private List<AllBranches> AllBranches;

        /**
         * A single object, not a list like the other two groupings.
         */
        private OutSideTheRangeBranch OutSideTheRangeBranch;

        private List<WithinTheRangeBranch> WithinTheRangeBranches;

    }

    public class WithinTheRangeBranch {

        private Integer Id;

        private String Name;

        private String TablePrefix;

        private Integer TableNumber;
    }

    public class OutSideTheRangeBranch {

        private Integer Id;

        private String Name;

        private String TablePrefix;

        private Integer TableNumber;
    }

    public class AllBranches {

        private Integer Id;

        private String Name;

        private String TablePrefix;

        private Integer TableNumber;
    }
}
