package com.fennevel.buy.entity;

import java.util.List;

/**
 * User info answer: profile and the figures of the task page.
 */
public class PersonInfo {

    public String avatar;

    public String nickname;

    public CountInfo count;

    /**
     * The user's cut chances and tasks.
     */
    public static class CountInfo {

        public CutNum cut_num;

        public Task task;

        /**
         * Cut chance figures: today's, left, and total.
         */
        public static class CutNum {

            public String today;

            public String key_num;

            public String cut;
        }

        /**
         * State of each task.
         */
        public static class Task {

            public SiginInfo sign_in;

            public Punctuality punctuality_online;

            public Invit invit;

            public Achieve achieve;

            /**
             * Sign-in task: days signed and one entry per day.
             */
            public static class SiginInfo {

                public String sum;

                public List<Newvalue> new_value;

                /**
                 * One sign-in day: its status ("0" or "1") and the chances it gives.
                 */
                public static class Newvalue {

                    public String status;

                    public String cut_num;
                }
            }

            /**
             * On-time task: claims today, window in epoch seconds, receive_status "1" claimable.
             */
            public static class Punctuality {

                public List<String> time;

                public String start_time;

                public String end_time;

                public String receive_status;
            }

            /**
             * Invite task: friends invited and invit_status "1" not yet claimable.
             */
            public static class Invit {

                public String invit_value;

                public String invit_status;
            }

            /**
             * All-tasks reward: tasks done and achieve_status "1" not yet claimable.
             */
            public static class Achieve {

                public String achieve_value;

                public String achieve_status;
            }
        }
    }
}
